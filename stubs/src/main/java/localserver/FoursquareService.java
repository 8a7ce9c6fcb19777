/*
 * Stand-in for the Foursquare venues API v2 (api.foursquare.com) as the app calls it, answering
 * from the Foursquare venues kept with the sample places (PlacesData): venue search
 * /v2/venues/search (ll, radius, query; intent=match needs a query), venue details
 * /v2/venues/{id} (price, attributes, tips, photos) and the venue photos those name,
 * /img/general/width{pixels}/{photo id}.png (a PNG in one colour). Client ids are not checked.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * answer sends each request by path to search, venue or photo. search and venue build each venue
 * with the static venue helper, and venue adds the price, attribute, tip and photo groups. Every
 * JSON reply goes through ok or error, which wrap it in Foursquare's meta and response envelope; a
 * failure is a param_error with status 400. The photo ids that venue lists come back through
 * answer to photo, which looks each photo up again by id and scale.
 */
final class FoursquareService implements Service {

    private static final String VENUES = "/v2/venues/", PHOTOS = "/img/general/";
    private static final String[] PRICES = {"Cheap", "Moderate", "Pricey", "Very Expensive"};
    private final PlacesData data;

    FoursquareService(PlacesData data) {
        this.data = data;
    }

    @Override
    public Reply answer(Request request) {
        if (request.path.equals(VENUES + "search")) return search(request.params);
        if (request.path.startsWith(VENUES)) return venue(request.path.substring(VENUES.length()));
        if (request.path.startsWith(PHOTOS)) return photo(request.path.substring(PHOTOS.length()));
        return Reply.text(404, "Not found");
    }

    /**
     * Venues within radius metres (1000 when not given) of ll; with a query, those whose name
     * meets at least half of its words, best match first, then nearest first; 30 at most.
     */
    private Reply search(Map<String, String> params) {
        double lat, lng, radius;
        try {
            String[] ll = params.get("ll").split(",");
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
            radius = Double.parseDouble(params.getOrDefault("radius", "1000"));
        } catch (RuntimeException badPoint) {
            return error("Must provide parameters (ll and radius) or (sw and ne) or (near and radius)");
        }
        String query = params.getOrDefault("query", "");
        if (query.isEmpty() && "match".equals(params.get("intent"))) {
            return error("Must provide parameters query and ll for intent=match");
        }
        List<PlacesData.Place> found = new ArrayList<>();
        for (PlacesData.Place place : data.places()) {
            if (place.foursquare != null && place.distanceTo(lat, lng) <= radius
                    && (query.isEmpty() || PlacesData.match(query, place.foursquare.name) >= 0.5)) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble((PlacesData.Place p) -> -PlacesData.match(query, p.foursquare.name))
                .thenComparingDouble(p -> p.distanceTo(lat, lng)));
        List<Object> venues = new ArrayList<>();
        // The limit parameter is ignored here, so a search always gives at most 30 venues;
        // Foursquare takes a limit of up to 50, with 30 as its default.
        for (PlacesData.Place place : found.subList(0, Math.min(30, found.size()))) {
            venues.add(venue(place, Math.round(place.distanceTo(lat, lng))));
        }
        return ok("venues", venues);
    }

    private Reply venue(String id) {
        for (PlacesData.Place place : data.places()) {
            PlacesData.Venue fsq = place.foursquare;
            if (fsq == null || !fsq.id.equals(id)) continue;
            Map<String, Object> venue = venue(place, null);
            venue.put("canonicalUrl", "https://foursquare.com/v/"
                    + fsq.name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}0-9]+", "-") + "/" + fsq.id);
            List<Object> attributes = new ArrayList<>();
            if (fsq.price != null) {
                String symbols = String.join("", Collections.nCopies(fsq.price, place.city.currency));
                Map<String, Object> price = new LinkedHashMap<>();
                price.put("tier", fsq.price);
                price.put("message", PRICES[fsq.price - 1]);
                price.put("currency", place.city.currency);
                venue.put("price", price);
                attributes.add(attribute("price", "Price", symbols));
            }
            attributes.add(attribute("payments", "Credit Cards", fsq.payments));
            attributes.add(attribute("outdoorSeating", "Outdoor Seating", fsq.outdoorSeating));
            attributes.add(attribute("wifi", "Wi-Fi", fsq.wifi));
            attributes.add(attribute("reservations", "Reservations", fsq.reservations));
            attributes.removeAll(Collections.singleton(null));
            venue.put("attributes", Collections.singletonMap("groups", attributes));
            List<Object> tips = new ArrayList<>();
            for (PlacesData.Tip tip : fsq.tips) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("createdAt", tip.createdAt);
                item.put("text", tip.text);
                item.put("user", user(tip.user));
                tips.add(item);
            }
            venue.put("tips", group("others", "All tips", tips));
            List<Object> photos = new ArrayList<>();
            for (PlacesData.VenuePhoto photo : fsq.photos) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", photo.id);
                item.put("prefix", "https://api.foursquare.com" + PHOTOS);
                item.put("suffix", "/" + photo.id + ".png");
                item.put("width", photo.width);
                item.put("height", photo.height);
                item.put("user", user(photo.user));
                photos.add(item);
            }
            venue.put("photos", group("venue", "Venue photos", photos));
            return ok("venue", venue);
        }
        return error("Value " + id + " is invalid for venue id");
    }

    /** "width{pixels}/{id}.png": the photo scaled to that width, never up. */
    private Reply photo(String path) {
        String[] parts = path.split("/");
        for (PlacesData.Place place : data.places()) {
            for (PlacesData.VenuePhoto photo : place.foursquare == null
                    ? Collections.<PlacesData.VenuePhoto>emptyList() : place.foursquare.photos) {
                // Only the width{pixels} size is understood here, and any other size answers 404.
                // Foursquare's image host also takes other sizes, such as original, cap{pixels}
                // and {width}x{height}.
                if (parts.length != 2 || !parts[0].startsWith("width") || !parts[1].equals(photo.id + ".png")) {
                    continue;
                }
                try {
                    int width = Math.min(photo.width, Integer.parseInt(parts[0].substring(5)));
                    return Reply.png(photo.id, Math.max(1, width), Math.max(1, photo.height * width / photo.width));
                } catch (NumberFormatException badWidth) {
                    break;
                }
            }
        }
        return Reply.text(404, "Not found");
    }

    private static Map<String, Object> venue(PlacesData.Place place, Long distance) {
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("address", place.vicinity);
        location.put("lat", place.lat);
        location.put("lng", place.lng);
        location.put("distance", distance);
        location.put("city", place.city.name);
        Map<String, Object> venue = new LinkedHashMap<>();
        venue.put("id", place.foursquare.id);
        venue.put("name", place.foursquare.name);
        venue.put("location", location);
        return venue;
    }

    private static Map<String, Object> attribute(String type, String name, String value) {
        if (value == null) return null;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("displayName", name);
        item.put("displayValue", value);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("type", type);
        group.put("name", name);
        group.put("summary", value);
        group.put("count", 1);
        group.put("items", Collections.singletonList(item));
        return group;
    }

    /** Items in one group, as tips and photos come; no group when there are none. */
    private static Map<String, Object> group(String type, String name, List<Object> items) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("type", type);
        group.put("name", name);
        group.put("count", items.size());
        group.put("items", items);
        Map<String, Object> groups = new LinkedHashMap<>();
        groups.put("count", items.size());
        groups.put("groups", items.isEmpty() ? new ArrayList<>() : Collections.singletonList(group));
        return groups;
    }

    private static Map<String, Object> user(String name) {
        String[] names = name.split(" ", 2);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("firstName", names[0]);
        user.put("lastName", names.length > 1 ? names[1] : null);
        return user;
    }

    private static Reply ok(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("meta", Collections.singletonMap("code", 200));
        reply.put("response", Collections.singletonMap(key, value));
        return Reply.json(200, reply);
    }

    private static Reply error(String detail) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("code", 400);
        meta.put("errorType", "param_error");
        meta.put("errorDetail", detail);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("meta", meta);
        reply.put("response", new LinkedHashMap<>());
        return Reply.json(400, reply);
    }
}
