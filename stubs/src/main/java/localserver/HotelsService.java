/*
 * Stand-in for the hotels API of www.hotelscombined.com as the app calls it, answering from the
 * sample hotels of stubs/src/main/resources/localserver/hotels.json (around Genova and London):
 * /api/1.0/hotels, the hotels near destination=latlon:{lat},{lng} (within the largest radius=
 * given in metres, 50 km without one) that meet the filters (starRating, propertyTypes, themes,
 * deals: any of the |-separated ids; features: all of them), sorted by sortField (popularity,
 * price, distance, starRating, guestRating) and sortDirection, one page of pageSize from pageIndex
 * of the search session sessionID, with the counts of each filter option among the hotels the
 * other filters leave; /api/1.0/hotel, one hotel's details and rooms (hotel=) with rates for the
 * nights from checkin to checkout; and the hotels' photos, /images/{hotel id}/{n}.png (a PNG in
 * one colour). Rates are kept in the data's currency and given in currencyCode when the data
 * knows it. API keys are not checked.
 */
package localserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * Every call answers from the sample data read once when the service is built, so a repeated
 * search gives the same hotels and rates each time, unlike a live price search; the sessionID is
 * only echoed back and keeps no search state between calls.
 */
final class HotelsService implements Service {

    private static final String HOST = "https://www.hotelscombined.com", IMAGES = "/images/";
    private static final double DEFAULT_RADIUS = 50000;
    private final Data data;

    static final class Data {
        String baseCurrency;
        List<Currency> currencies;
        List<Option> providers, propertyTypes, facilities, themes, deals;
        List<Hotel> hotels;
    }

    static final class Currency {
        String code, name;
        double rate;
    }

    static final class Option {
        int id;
        String name, description;
    }

    static final class Hotel {
        String id, name, address, description;
        double lat, lng;
        int stars, propertyType, popularity, images;
        Double guestRating;
        List<Integer> facilities, themes;
        List<String> reviews;
        List<Room> rooms;

        /** The deals: 1 when a room can be cancelled free, 2 paid at the hotel, 3 has breakfast. */
        List<Integer> deals() {
            List<Integer> deals = new ArrayList<>();
            for (Room room : rooms) {
                if (room.freeCancellation && !deals.contains(1)) deals.add(1);
                if (room.payLater && !deals.contains(2)) deals.add(2);
                if (room.inclusions.contains(0) && !deals.contains(3)) deals.add(3);
            }
            return deals;
        }
    }

    static final class Room {
        String name;
        int provider, available;
        double rate;
        boolean freeCancellation, payLater, allTaxes;
        List<Integer> inclusions;
    }

    HotelsService() throws IOException {
        try (Reader in = new InputStreamReader(HotelsService.class.getResourceAsStream("hotels.json"),
                StandardCharsets.UTF_8)) {
            data = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(in, Data.class);
        }
    }

    @Override
    public Reply answer(Request request) {
        if (request.path.equals("/api/1.0/hotels")) return hotels(request.params);
        if (request.path.equals("/api/1.0/hotel")) return hotel(request.params);
        if (request.path.startsWith(IMAGES)) return image(request.path.substring(IMAGES.length()));
        return Reply.text(404, "Not found");
    }

    private Reply hotels(Map<String, String> params) {
        double[] point = destination(params.get("destination"));
        if (point == null) return error(400, "destination must be latlon:{latitude},{longitude}");
        if (params.get("sessionID") == null) return error(400, "sessionID is required");
        String currency = currency(params.get("currencyCode"));
        int nights = nights(params);
        double radius = DEFAULT_RADIUS;
        if (params.containsKey("radius")) {
            radius = 0;
            for (int value : ids(params.get("radius"))) radius = Math.max(radius, value);
        }
        List<Hotel> near = new ArrayList<>();
        for (Hotel hotel : data.hotels) {
            if (distance(hotel, point) <= radius) near.add(hotel);
        }
        List<Integer> stars = ids(params.get("starRating")), types = ids(params.get("propertyTypes")),
                features = ids(params.get("features")), themes = ids(params.get("themes")),
                deals = ids(params.get("deals"));
        Map<String, Predicate<Hotel>> filters = new LinkedHashMap<>();
        filters.put("stars", h -> stars.isEmpty() || stars.contains(h.stars));
        filters.put("types", h -> types.isEmpty() || types.contains(h.propertyType));
        filters.put("features", h -> h.facilities.containsAll(features));
        filters.put("themes", h -> themes.isEmpty() || h.themes.stream().anyMatch(themes::contains));
        filters.put("deals", h -> deals.isEmpty() || h.deals().stream().anyMatch(deals::contains));
        List<Hotel> found = new ArrayList<>();
        for (Hotel hotel : near) {
            if (filters.values().stream().allMatch(f -> f.test(hotel))) found.add(hotel);
        }
        found.sort(order(params.getOrDefault("sortField", "popularity"), params.get("sortDirection"), point, nights));

        int pageSize = Math.max(1, number(params.get("pageSize"), 25));
        int pageIndex = Math.max(0, number(params.get("pageIndex"), 0));
        List<Object> results = new ArrayList<>();
        for (Hotel hotel : found.subList(Math.min(found.size(), pageIndex * pageSize),
                Math.min(found.size(), (pageIndex + 1) * pageSize))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", hotel.id);
            item.put("name", hotel.name);
            item.put("latitude", hotel.lat);
            item.put("longitude", hotel.lng);
            item.put("distance", Math.round(distance(hotel, point) / 10) / 100.0);
            item.put("starRating", hotel.stars);
            item.put("guestRating", hotel.guestRating);
            Double minRate = minRate(hotel, nights);
            // The price is worked out here, not quoted by any provider: the cheapest nightly rate
            // in the sample data, times the nights, times the currency's fixed rate, rounded. For
            // example, a nightly rate of 80 for 3 nights at rate 1.2 gives 288.
            item.put("minRate", minRate == null ? null : Math.round(minRate * rate(currency)));
            item.put("propertyType", hotel.propertyType);
            item.put("imageUrl", hotel.images > 0 ? imageUrl(hotel, 1) : null);
            results.add(item);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("sessionID", params.get("sessionID"));
        reply.put("currencyCode", currency);
        reply.put("pageIndex", pageIndex);
        reply.put("pageSize", pageSize);
        reply.put("totalResults", found.size());
        reply.put("results", results);
        List<Object> currencies = new ArrayList<>();
        for (Currency c : data.currencies) currencies.add(fields("code", c.code, "name", c.name));
        reply.put("currencies", currencies);
        List<Object> starCounts = new ArrayList<>();
        for (int value = 1; value <= 5; value++) {
            final int star = value;
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("key", star);
            count.put("value", count(near, filters, "stars", h -> h.stars == star));
            starCounts.add(count);
        }
        reply.put("postFilterStarRatings", starCounts);
        reply.put("propertyTypes", counts(data.propertyTypes, near, filters, "types", (h, id) -> h.propertyType == id));
        reply.put("facilities", counts(data.facilities, near, filters, "features", (h, id) -> h.facilities.contains(id)));
        reply.put("themes", counts(data.themes, near, filters, "themes", (h, id) -> h.themes.contains(id)));
        reply.put("deals", counts(data.deals, near, filters, "deals", (h, id) -> h.deals().contains(id)));
        return json(200, reply);
    }

    private Reply hotel(Map<String, String> params) {
        Hotel hotel = null;
        for (Hotel candidate : data.hotels) {
            if (candidate.id.equals(params.get("hotel"))) hotel = candidate;
        }
        if (hotel == null) return error(404, "No hotel " + params.get("hotel"));
        String currency = currency(params.get("currencyCode"));
        int nights = nights(params);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", hotel.id);
        reply.put("name", hotel.name);
        reply.put("currencyCode", currency);
        reply.put("latitude", hotel.lat);
        reply.put("longitude", hotel.lng);
        reply.put("address", hotel.address);
        reply.put("starRating", hotel.stars);
        reply.put("guestRatingSentiment", hotel.guestRating == null ? null
                : sentiment(hotel.guestRating) + ", " + hotel.guestRating);
        reply.put("description", hotel.description);
        List<Object> providers = new ArrayList<>();
        for (Option provider : data.providers) providers.add(fields("name", provider.name));
        reply.put("providers", providers);
        List<Room> rooms = new ArrayList<>(hotel.rooms);
        rooms.sort(Comparator.comparingDouble(r -> r.rate));
        List<Object> results = new ArrayList<>();
        for (Room room : rooms) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("roomName", room.name);
            // Each room's total is computed the same way from the sample data: nightly rate times
            // nights times the fixed currency rate, so two calls with the same dates always give
            // the same total.
            item.put("totalRate", Math.round(room.rate * nights * rate(currency)));
            item.put("providerIndex", room.provider);
            item.put("isCheapestRate", room == rooms.get(0));
            item.put("bookUri", HOST + "/Provider/Book?hotel=" + hotel.id + "&room=" + hotel.rooms.indexOf(room)
                    + "&provider=" + data.providers.get(room.provider).name + "&checkin=" + params.get("checkin")
                    + "&checkout=" + params.get("checkout") + "&currencyCode=" + currency + "&brandID=428061");
            item.put("availableRooms", room.available);
            item.put("hasFreeCancellation", room.freeCancellation);
            item.put("canPayLater", room.payLater);
            item.put("inclusions", room.inclusions);
            item.put("includesAllTaxes", room.allTaxes);
            results.add(item);
        }
        reply.put("results", results);
        List<Object> features = new ArrayList<>();
        for (Option facility : data.facilities) {
            if (hotel.facilities.contains(facility.id)) features.add(fields("name", facility.name, "description", facility.description));
        }
        reply.put("features", features);
        List<Object> aspects = new ArrayList<>();
        for (String review : hotel.reviews) aspects.add(fields("text", review));
        reply.put("reviewAspects", aspects);
        List<Object> images = new ArrayList<>();
        for (int n = 1; n <= hotel.images; n++) images.add(fields("large", imageUrl(hotel, n)));
        reply.put("images", images);
        return json(200, reply);
    }

    /** "{hotel id}/{n}.png" for a photo the hotel has. */
    private Reply image(String path) {
        String[] parts = path.split("/");
        for (Hotel hotel : data.hotels) {
            for (int n = 1; n <= hotel.images; n++) {
                if (parts.length == 2 && parts[0].equals(hotel.id) && parts[1].equals(n + ".png")) {
                    return Reply.png(path, 640, 400);
                }
            }
        }
        return Reply.text(404, "Not found");
    }

    private static String imageUrl(Hotel hotel, int n) {
        return HOST + IMAGES + hotel.id + "/" + n + ".png";
    }

    private Comparator<Hotel> order(String field, String direction, double[] point, int nights) {
        boolean descending = direction == null ? !field.equals("distance") : direction.equals("descending");
        Comparator<Double> values = descending ? Comparator.reverseOrder() : Comparator.naturalOrder();
        // Hotels without a rate or a rating come last either way.
        switch (field) {
            case "price": return Comparator.comparing(h -> minRate(h, nights), Comparator.nullsLast(values));
            case "distance": return Comparator.comparing(h -> distance(h, point), values);
            case "starRating": return Comparator.comparing(h -> (double) h.stars, values);
            case "guestRating": return Comparator.comparing(h -> h.guestRating, Comparator.nullsLast(values));
            default: return Comparator.comparing(h -> (double) h.popularity, values);
        }
    }

    /** For each option, the hotels that have it among those that meet every other filter. */
    private static List<Object> counts(List<Option> options, List<Hotel> near, Map<String, Predicate<Hotel>> filters,
                                       String group, BiPredicate<Hotel, Integer> has) {
        List<Object> counts = new ArrayList<>();
        for (Option option : options) {
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("id", option.id);
            count.put("name", option.name);
            count.put("hotelCount", count(near, filters, group, h -> has.test(h, option.id)));
            counts.add(count);
        }
        return counts;
    }

    private static long count(List<Hotel> near, Map<String, Predicate<Hotel>> filters, String group, Predicate<Hotel> has) {
        return near.stream().filter(has).filter(h -> filters.entrySet().stream()
                .allMatch(f -> f.getKey().equals(group) || f.getValue().test(h))).count();
    }

    private static Double minRate(Hotel hotel, int nights) {
        Double min = null;
        for (Room room : hotel.rooms) {
            if (min == null || room.rate < min) min = room.rate;
        }
        return min == null ? null : min * nights;
    }

    private static String sentiment(double rating) {
        if (rating >= 9) return "Superb";
        if (rating >= 8) return "Excellent";
        if (rating >= 7) return "Very good";
        if (rating >= 6) return "Good";
        return "Fair";
    }

    private String currency(String code) {
        for (Currency currency : data.currencies) {
            if (currency.code.equals(code)) return code;
        }
        return data.baseCurrency;
    }

    private double rate(String code) {
        for (Currency currency : data.currencies) {
            if (currency.code.equals(code)) return currency.rate;
        }
        return 1;
    }

    /** The nights from checkin to checkout (yyyy-MM-dd), one when they are missing or wrong. */
    private static int nights(Map<String, String> params) {
        try {
            long nights = ChronoUnit.DAYS.between(LocalDate.parse(params.get("checkin")), LocalDate.parse(params.get("checkout")));
            return (int) Math.max(1, nights);
        } catch (RuntimeException noDates) {
            return 1;
        }
    }

    private static double[] destination(String destination) {
        if (destination == null || !destination.startsWith("latlon:")) return null;
        try {
            String[] ll = destination.substring(7).split(",");
            return new double[] {Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
        } catch (RuntimeException badPoint) {
            return null;
        }
    }

    private static double distance(Hotel hotel, double[] point) {
        return PlacesData.metres(hotel.lat, hotel.lng, point[0], point[1]);
    }

    /** The numbers of a "|"-separated list; none for null or empty. */
    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        for (String id : list == null ? new String[0] : list.split("\\|")) {
            if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
        }
        return ids;
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException notNumber) {
            return fallback;
        }
    }

    /** An object of the given keys and values, in their order. */
    private static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    private static Reply error(int status, String message) {
        return json(status, fields("error", message));
    }

    /** As Reply.json, with null values written out: the app tells a missing rate or rating so. */
    private static Reply json(int status, Object tree) {
        return new Reply(status, "application/json; charset=UTF-8", new GsonBuilder().serializeNulls()
                .disableHtmlEscaping().create().toJson(tree).getBytes(StandardCharsets.UTF_8));
    }
}
