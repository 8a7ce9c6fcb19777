/*
 * The sample places that the local stand-in server's Google Places and Foursquare services answer
 * from (stubs/src/main/resources/localserver/places.json): places around a few cities, each city
 * with its time zone and currency, and each place with its Foursquare venue where it has one.
 */
package localserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class PlacesData {

    static final int WEEK_MINUTES = 7 * 24 * 60;
    private static final String[] DAYS = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};

    List<City> cities;

    static final class City {
        String name, zone, currency;
        List<Place> places;
    }

    static final class Place {
        String placeId, name, vicinity, address, phone, intlPhone, website;
        List<String> types;
        double lat, lng;
        Double rating;
        Integer priceLevel;
        /** e.g. "Mo-Fr 0900-1300 1500-1930; Sa 0900-1300", or "24/7"; null when unknown. */
        String hours;
        List<Review> reviews = new ArrayList<>();
        List<Photo> photos = new ArrayList<>();
        Venue foursquare;
        transient City city;

        /** Metres from here to the given point. */
        double distanceTo(double latitude, double longitude) {
            return metres(lat, lng, latitude, longitude);
        }

        ZoneId zone() {
            return ZoneId.of(city.zone);
        }

        /**
         * The opening periods as {open, close} minutes from Sunday 00:00, sorted; a close time at
         * or before its open time is on the next day. "24/7" gives one period with no close (-1).
         */
        List<int[]> periods() {
            List<int[]> periods = new ArrayList<>();
            if (hours == null) return periods;
            if (hours.equals("24/7")) {
                periods.add(new int[] {0, -1});
                return periods;
            }
            for (String rule : hours.split(";\\s*")) {
                String[] parts = rule.trim().split("\\s+");
                for (String days : parts[0].split(",")) {
                    String[] range = days.split("-");
                    int first = Arrays.asList(DAYS).indexOf(range[0]);
                    int last = Arrays.asList(DAYS).indexOf(range[range.length - 1]);
                    for (int day = first; ; day = (day + 1) % 7) {
                        for (int i = 1; i < parts.length; i++) {
                            int open = day * 1440 + minutes(parts[i].substring(0, 4));
                            int close = day * 1440 + minutes(parts[i].substring(5, 9));
                            periods.add(new int[] {open, close > open ? close : close + 1440});
                        }
                        if (day == last) break;
                    }
                }
            }
            periods.sort((a, b) -> a[0] - b[0]);
            return periods;
        }

        private static int minutes(String hhmm) {
            return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
        }
    }

    static final class Review {
        String author, language, text;
        int rating;
        long time;
    }

    static final class Photo {
        String ref, author;
        int width, height;
    }

    static final class Venue {
        String id, name, wifi, payments, reservations, outdoorSeating;
        Integer price;
        List<Tip> tips = new ArrayList<>();
        List<VenuePhoto> photos = new ArrayList<>();
    }

    static final class Tip {
        String text, user;
        long createdAt;
    }

    static final class VenuePhoto {
        String id, user;
        int width, height;
    }

    static PlacesData load() throws IOException {
        try (Reader in = new InputStreamReader(PlacesData.class.getResourceAsStream("places.json"),
                StandardCharsets.UTF_8)) {
            PlacesData data = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(in, PlacesData.class);
            for (City city : data.cities) {
                for (Place place : city.places) place.city = city;
            }
            return data;
        }
    }

    List<Place> places() {
        List<Place> places = new ArrayList<>();
        for (City city : cities) places.addAll(city.places);
        return places;
    }

    Place place(String placeId) {
        for (Place place : places()) {
            if (place.placeId.equals(placeId)) return place;
        }
        return null;
    }

    /**
     * The share of the query's words that begin a word of the text or are begun by one (words of
     * at least three letters, ignoring case and accents; 0 for a query without such words):
     * "caffe specchi" meets "Caffè degli Specchi" fully (1).
     */
    static double match(String query, String text) {
        List<String> asked = words(query), words = words(text);
        int found = 0;
        for (String word : asked) {
            for (String candidate : words) {
                if (candidate.startsWith(word) || word.startsWith(candidate)) {
                    found++;
                    break;
                }
            }
        }
        return asked.isEmpty() ? 0 : (double) found / asked.size();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        for (String word : plain.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            if (word.length() >= 3) words.add(word);
        }
        return words;
    }

    /** Metres between two points (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
