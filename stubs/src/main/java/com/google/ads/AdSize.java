/*
 * Stand-in for the old Google AdMob SDK's banner size (com.google.ads.AdSize): a width and height
 * in density-independent pixels.
 */
package com.google.ads;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
