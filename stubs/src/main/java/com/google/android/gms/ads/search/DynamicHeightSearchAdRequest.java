/*
 * Stand-in for Google Mobile Ads' search-ad request: keeps the query and the display settings the
 * app sets; nothing is sent anywhere.
 */
package com.google.android.gms.ads.search;

import java.util.HashMap;
import java.util.Map;

public final class DynamicHeightSearchAdRequest {

    /**
     * Settings are kept under this stub's own keys and nothing reads them back; the real request
     * passes them on with the ad request.
     */
    private final Map<String, Object> settings;

    private DynamicHeightSearchAdRequest(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static final class Builder {
        private final Map<String, Object> settings = new HashMap<>();

        private Builder set(String key, Object value) {
            settings.put(key, value);
            return this;
        }

        public Builder setQuery(String query) { return set("query", query); }
        public Builder setAdTest(boolean adTest) { return set("adTest", adTest); }
        public Builder setNumber(int number) { return set("number", number); }
        public Builder setIsSellerRatingsEnabled(boolean enabled) { return set("sellerRatings", enabled); }
        public Builder setIsTitleBold(boolean bold) { return set("titleBold", bold); }
        public Builder setIsSiteLinksEnabled(boolean enabled) { return set("siteLinks", enabled); }
        public Builder setIsClickToCallEnabled(boolean enabled) { return set("clickToCall", enabled); }
        public Builder setIsLocationEnabled(boolean enabled) { return set("location", enabled); }
        public Builder setColorBackground(String color) { return set("colorBackground", color); }
        public Builder setColorTitleLink(String color) { return set("colorTitleLink", color); }
        public Builder setColorText(String color) { return set("colorText", color); }
        public Builder setFontFamily(String fontFamily) { return set("fontFamily", fontFamily); }
        public Builder setLongerHeadlines(boolean enabled) { return set("longerHeadlines", enabled); }

        public DynamicHeightSearchAdRequest build() {
            return new DynamicHeightSearchAdRequest(settings);
        }
    }
}
