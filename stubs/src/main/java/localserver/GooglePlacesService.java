/*
 * Stand-in for the Google Places web API (maps.googleapis.com) as the app calls it, answering from
 * the sample places (PlacesData): place search /maps/api/place/search/json (location with radius
 * or rankby=distance, type, keyword/name/query (every word of it found in the name, types or
 * vicinity), 20 results a page, next_page_token redeemed with
 * pagetoken=), details /maps/api/place/details/json (placeid or place_id, language) and photos
 * /maps/api/place/photo (photoreference with maxwidth/maxheight: a PNG in one colour). Keys are
 * not checked.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * answer picks the handler by exact path. search takes the raw query string rather than the parsed
 * params, so that it can put that string into its page token; details and photo take the parsed
 * params. Search results and details both come from place, which builds opening hours with
 * openingHours and time. Every JSON reply is wrapped by status with the API's status field, so
 * search and details errors still answer HTTP 200; only photo answers 400.
 */
final class GooglePlacesService implements Service {

    private static final int PAGE = 20, MOST_RESULTS = 60, MOST_METRES = 50000, MOST_PIXELS = 1600;
    private final PlacesData data;

    GooglePlacesService(PlacesData data) {
        this.data = data;
    }

    @Override
    public Reply answer(Request request) {
        switch (request.path) {
            case "/maps/api/place/search/json":
                return search(request.query);
            case "/maps/api/place/details/json":
                return details(request.params);
            case "/maps/api/place/photo":
                return photo(request.params);
            default:
                return Reply.text(404, "Not found");
        }
    }

    /**
     * A page token holds the query of the first page and where the next page starts, so that
     * "pagetoken=" alone (the other parameters are then ignored) gives the next 20 results.
     */
    private Reply search(String query) {
        Map<String, String> params = Request.parse(query);
        int start = 0;
        // A page token works at once here. Google's next_page_token only becomes valid after a
        // short delay and answers INVALID_REQUEST before then.
        if (params.containsKey("pagetoken")) {
            try {
                String[] page = new String(Base64.getUrlDecoder().decode(params.get("pagetoken")),
                        StandardCharsets.UTF_8).split("\n", 2);
                start = Integer.parseInt(page[0]);
                query = page[1];
                params = Request.parse(query);
            } catch (RuntimeException notAToken) {
                return status("INVALID_REQUEST");
            }
        }
        double[] at = coordinates(params.get("location"));
        String rankBy = params.getOrDefault("rankby", "prominence");
        String radius = params.get("radius"), type = params.get("type");
        String words = String.join(" ", params.getOrDefault("keyword", ""),
                params.getOrDefault("name", ""), params.getOrDefault("query", "")).trim();
        boolean byDistance = rankBy.equals("distance");
        double metres;
        try {
            metres = byDistance ? MOST_METRES : Math.min(Double.parseDouble(radius), MOST_METRES);
        } catch (RuntimeException noRadius) {
            return status("INVALID_REQUEST");
        }
        if (at == null || !(byDistance || rankBy.equals("prominence"))
                || byDistance && (radius != null || words.isEmpty() && type == null)) {
            return status("INVALID_REQUEST");
        }
        // Several types may be given, joined by "|"; a place of any of them is found.
        List<String> types = type == null ? null : Arrays.asList(type.split("[^a-z_]+"));
        List<PlacesData.Place> found = new ArrayList<>();
        for (PlacesData.Place place : data.places()) {
            if (place.distanceTo(at[0], at[1]) <= metres
                    && (types == null || !Collections.disjoint(types, place.types))
                    && (words.isEmpty() || PlacesData.match(words,
                    place.name + " " + place.types + " " + place.vicinity) == 1)) {
                found.add(place);
            }
        }
        Comparator<PlacesData.Place> nearest = Comparator.comparingDouble(p -> p.distanceTo(at[0], at[1]));
        found.sort(byDistance ? nearest : Comparator.comparingDouble(
                (PlacesData.Place p) -> p.rating == null ? 0 : -p.rating).thenComparing(nearest));
        int end = Math.min(Math.min(found.size(), MOST_RESULTS), start + PAGE);
        if (start >= end) return status("ZERO_RESULTS");
        List<Object> results = new ArrayList<>();
        for (PlacesData.Place place : found.subList(start, end)) {
            results.add(place(place, false, Locale.ENGLISH));
        }
        Map<String, Object> reply = status("OK", "results", results);
        if (end < Math.min(found.size(), MOST_RESULTS)) {
            reply.put("next_page_token", Base64.getUrlEncoder().withoutPadding()
                    .encodeToString((end + "\n" + query).getBytes(StandardCharsets.UTF_8)));
        }
        return Reply.json(200, reply);
    }

    private Reply details(Map<String, String> params) {
        String id = params.getOrDefault("placeid", params.get("place_id"));
        if (id == null || id.isEmpty()) return status("INVALID_REQUEST");
        PlacesData.Place place = data.place(id);
        if (place == null) return status("NOT_FOUND");
        // Here the language only changes the day names and times in weekday_text. Google also
        // gives the place's other text in that language where it can.
        Locale locale = Locale.forLanguageTag(params.getOrDefault("language", "en"));
        return Reply.json(200, status("OK", "result", place(place, true, locale)));
    }

    /** The photo scaled down, never up, to fit maxwidth and maxheight (1 to 1600 pixels). */
    private Reply photo(Map<String, String> params) {
        String reference = params.get("photoreference");
        for (PlacesData.Place place : data.places()) {
            for (PlacesData.Photo photo : place.photos) {
                if (!photo.ref.equals(reference)) continue;
                try {
                    int maxWidth = size(params.get("maxwidth")), maxHeight = size(params.get("maxheight"));
                    if (maxWidth == 0 && maxHeight == 0) break;
                    double scale = Math.min(1, Math.min(maxWidth == 0 ? 1 : (double) maxWidth / photo.width,
                            maxHeight == 0 ? 1 : (double) maxHeight / photo.height));
                    // The image is answered directly with status 200. Google's photo service
                    // answers with a redirect to the image's location.
                    return Reply.png(reference, (int) Math.max(1, Math.round(photo.width * scale)),
                            (int) Math.max(1, Math.round(photo.height * scale)));
                } catch (NumberFormatException badSize) {
                    break;
                }
            }
        }
        return Reply.text(400, "INVALID_REQUEST");
    }

    private static int size(String pixels) {
        return pixels == null ? 0 : Math.max(1, Math.min(MOST_PIXELS, Integer.parseInt(pixels)));
    }

    /** A search result, or with details the full result (address, phones, hours, all photos, reviews). */
    private static Map<String, Object> place(PlacesData.Place place, boolean details, Locale locale) {
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", place.lat);
        location.put("lng", place.lng);
        result.put("geometry", Collections.singletonMap("location", location));
        result.put("name", place.name);
        if (place.hours != null) result.put("opening_hours", openingHours(place, details, locale));
        List<Object> photos = new ArrayList<>();
        for (PlacesData.Photo photo : place.photos.subList(0, details ? place.photos.size() : Math.min(1, place.photos.size()))) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("height", photo.height);
            entry.put("html_attributions", Collections.singletonList(String.format(
                    "<a href=\"https://maps.google.com/maps/contrib/%d\">%s</a>",
                    photo.author.hashCode() & 0x7fffffff, photo.author)));
            entry.put("photo_reference", photo.ref);
            entry.put("width", photo.width);
            photos.add(entry);
        }
        result.put("photos", photos);
        result.put("place_id", place.placeId);
        result.put("price_level", place.priceLevel);
        result.put("rating", place.rating);
        result.put("reference", place.placeId);
        result.put("scope", "GOOGLE");
        result.put("types", place.types);
        result.put("vicinity", place.vicinity);
        if (details) {
            result.put("formatted_address", place.address);
            result.put("formatted_phone_number", place.phone);
            result.put("international_phone_number", place.intlPhone);
            result.put("website", place.website);
            result.put("utc_offset", ZonedDateTime.now(place.zone()).getOffset().getTotalSeconds() / 60);
            List<Object> reviews = new ArrayList<>();
            for (PlacesData.Review review : place.reviews) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("author_name", review.author);
                entry.put("language", review.language);
                entry.put("rating", review.rating);
                entry.put("text", review.text);
                entry.put("time", review.time);
                reviews.add(entry);
            }
            result.put("reviews", reviews);
        }
        return result;
    }

    /**
     * open_now at the place's local time; with details also the periods (day 0 is Sunday, time
     * "hhmm"; open around the clock is one period opening Sunday 0000 with no close) and the
     * weekday_text lines from Monday, in the asked language.
     */
    private static Map<String, Object> openingHours(PlacesData.Place place, boolean details, Locale locale) {
        List<int[]> periods = place.periods();
        ZonedDateTime now = ZonedDateTime.now(place.zone());
        int minute = (now.getDayOfWeek().getValue() % 7) * 1440 + now.getHour() * 60 + now.getMinute();
        boolean open = false;
        for (int[] period : periods) {
            open |= period[1] < 0 || minute >= period[0] && minute < period[1]
                    || minute + PlacesData.WEEK_MINUTES < period[1];
        }
        Map<String, Object> hours = new LinkedHashMap<>();
        hours.put("open_now", open);
        if (!details) return hours;
        List<Object> entries = new ArrayList<>();
        for (int[] period : periods) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("open", time(period[0]));
            if (period[1] >= 0) entry.put("close", time(period[1] % PlacesData.WEEK_MINUTES));
            entries.add(entry);
        }
        hours.put("periods", entries);
        DateTimeFormatter clock = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale);
        List<String> lines = new ArrayList<>();
        for (DayOfWeek day : DayOfWeek.values()) {
            List<String> times = new ArrayList<>();
            for (int[] period : periods) {
                if (period[1] < 0) times.add("Open 24 hours");
                else if (period[0] / 1440 == day.getValue() % 7) {
                    times.add(clock.format(LocalTime.of(period[0] / 60 % 24, period[0] % 60)) + " – "
                            + clock.format(LocalTime.of(period[1] / 60 % 24, period[1] % 60)));
                }
            }
            lines.add(day.getDisplayName(TextStyle.FULL, locale) + ": "
                    + (times.isEmpty() ? "Closed" : String.join(", ", times)));
        }
        hours.put("weekday_text", lines);
        return hours;
    }

    private static Map<String, Object> time(int minuteOfWeek) {
        Map<String, Object> time = new LinkedHashMap<>();
        time.put("day", minuteOfWeek / 1440);
        time.put("time", String.format(Locale.ROOT, "%02d%02d", minuteOfWeek / 60 % 24, minuteOfWeek % 60));
        return time;
    }

    private static double[] coordinates(String latLng) {
        try {
            String[] parts = latLng.split(",");
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException notCoordinates) {
            return null;
        }
    }

    private static Reply status(String status) {
        return Reply.json(200, status(status, "results", new ArrayList<>()));
    }

    private static Map<String, Object> status(String status, String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("html_attributions", new ArrayList<>());
        reply.put(key, value);
        reply.put("status", status);
        return reply;
    }
}
