/*
 * Stand-in for Google Mobile Ads' ad request: holds the targeting the app sets (location,
 * gender); keywords and network extras are taken and dropped, and nothing is sent anywhere.
 */
package com.google.android.gms.ads;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Date;

public final class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final Location location;
    private final int gender;

    private AdRequest(Builder builder) {
        location = builder.location;
        gender = builder.gender;
    }

    public Location getLocation() {
        return location;
    }

    public int getGender() {
        return gender;
    }

    public Date getBirthday() {
        return null;
    }

    public static final class Builder {
        private Location location;
        private int gender = GENDER_UNKNOWN;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
