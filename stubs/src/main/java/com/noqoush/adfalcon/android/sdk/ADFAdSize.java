/*
 * Stand-in for the AdFalcon SDK's banner sizes (not served): width and height in
 * density-independent pixels.
 */
package com.noqoush.adfalcon.android.sdk;

public enum ADFAdSize {
    AD_UNIT_320x50(320, 50),
    AD_UNIT_300x250(300, 250),
    AD_UNIT_468x60(468, 60),
    AD_UNIT_728x90(728, 90);

    private final int width;
    private final int height;

    ADFAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
