/*
 * Stand-in for Google Mobile Ads' publisher (DoubleClick) ad request: holds location and gender.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.AdRequest;

/**
 * Holds only location and gender, unlike the real request, which also carries keywords, content
 * URL and network extras.
 */
public final class PublisherAdRequest {

    private final Location location;
    private final int gender;

    private PublisherAdRequest(Builder builder) {
        location = builder.location;
        gender = builder.gender;
    }

    public Location getLocation() {
        return location;
    }

    public int getGender() {
        return gender;
    }

    public static final class Builder {
        private Location location;
        private int gender = AdRequest.GENDER_UNKNOWN;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
