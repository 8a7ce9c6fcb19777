/*
 * Turns the device's current locale, and place-type keys, into values the app can show or send on.
 * Each locale method first resolves one Locale through currentLocale, which chooses the API 24+
 * locale list or the older single-locale field by SDK level, then reads that locale's toString
 * form. getLanguageTag and getBasicLanguage walk ordered chains of case-insensitive prefix tests
 * on that string and return a short tag, or null when nothing matches. getPlaceTypeLabel instead
 * maps an exact type key to a string resource. No state is kept between calls; the Context is only
 * read.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import app.EvmeBex.WorldAroundMe.R;

import java.util.Locale;

/**
 * All helpers are static and take the Context to read from, so each result follows whatever
 * configuration that Context carries at the moment of the call.
 */
public class LocaleHelper {

    /**
     * Resolves the single locale every other locale method here starts from. The SDK check must
     * stay ahead of the call to primaryLocale, because Configuration.getLocales() exists only from
     * API 24 and calling it on an older device would fail at run time with a missing-method error.
     */
    private static Locale currentLocale(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return primaryLocale(c);
        } else {
            return legacyLocale(c);
        }
    }

    /**
     * Gives the raw Locale.toString() form, with language, country and variant joined by
     * underscores, e.g. "en_US" for US English or just "fr" when no country is set; it is not a
     * hyphenated tag like those getLanguageTag returns.
     */
    public static String localeName(Context c) {
        return currentLocale(c).toString();
    }

    /**
     * Path for devices below API 24: Configuration.locale is deprecated but is the only
     * per-configuration locale there, and the suppression keeps that known use from raising a
     * warning.
     */
    @SuppressWarnings("deprecation")
    private static Locale legacyLocale(Context c) {
        return c.getResources().getConfiguration().locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Locale primaryLocale(Context c) {
        return c.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Maps the current locale to a tag that carries a region only where the region changes the
     * result (Portuguese and Chinese), and returns null for any language not in the chain, so
     * callers must handle null. A two-letter test such as "es" matches "es", "es_MX" or "ES_es"
     * alike, while the five-letter tests need the underscore and a country, so a bare "pt" or "zh"
     * locale, whose string is only two characters long, matches nothing and yields null.
     */
    public static String getLanguageTag(Context context) {
        // Stays null unless a branch below assigns it; the first matching branch wins. No two
        // prefixes in the chain overlap, so the branch order changes no result.
        String languageTag = null;
        // Resolved once; each test below rebuilds the same string through toString().
        Locale currentLocale = currentLocale(context);
        // regionMatches(true, 0, prefix, 0, n) compares the first n characters ignoring case, and
        // returns false instead of throwing when the locale string is shorter than n.
        if (currentLocale.toString().regionMatches(true, 0, "es", 0, 2)) {
            languageTag = "es";
        } else if (currentLocale.toString().regionMatches(true, 0, "pt_pt", 0, 5)) {
            languageTag = "pt-PT";
        } else if (currentLocale.toString().regionMatches(true, 0, "pt_br", 0, 5)) {
            languageTag = "pt-BR";
        } else if (currentLocale.toString().regionMatches(true, 0, "de", 0, 2)) {
            languageTag = "de";
        } else if (currentLocale.toString().regionMatches(true, 0, "it", 0, 2)) {
            languageTag = "it";
        } else if (currentLocale.toString().regionMatches(true, 0, "fr", 0, 2)) {
            languageTag = "fr";
        } else if (currentLocale.toString().regionMatches(true, 0, "tr", 0, 2)) {
            languageTag = "tr";
        } else if (currentLocale.toString().regionMatches(true, 0, "ko", 0, 2)) {
            languageTag = "ko";
        } else if (currentLocale.toString().regionMatches(true, 0, "ja", 0, 2)) {
            languageTag = "ja";
        } else if (currentLocale.toString().regionMatches(true, 0, "in", 0, 2)) {
            languageTag = "id";
        } else if (currentLocale.toString().regionMatches(true, 0, "th", 0, 2)) {
            languageTag = "th";
        } else if (currentLocale.toString().regionMatches(true, 0, "zh_tw", 0, 5)) {
            languageTag = "zh-TW";
        } else if (currentLocale.toString().regionMatches(true, 0, "zh_hk", 0, 5)) {
            languageTag = "zh-TW";
        } else if (currentLocale.toString().regionMatches(true, 0, "zh_cn", 0, 5)) {
            languageTag = "zh-CN";
        } else if (currentLocale.toString().regionMatches(true, 0, "nl", 0, 2)) {
            languageTag = "nl";
        } else if (currentLocale.toString().regionMatches(true, 0, "ru", 0, 2)) {
            languageTag = "ru";
        } else if (currentLocale.toString().regionMatches(true, 0, "pl", 0, 2)) {
            languageTag = "pl";
        } else if (currentLocale.toString().regionMatches(true, 0, "ar", 0, 2)) {
            languageTag = "ar";
        } else if (currentLocale.toString().regionMatches(true, 0, "iw", 0, 2)) {
            languageTag = "iw";
        } else if (currentLocale.toString().regionMatches(true, 0, "el", 0, 2)) {
            languageTag = "el";
        } else if (currentLocale.toString().regionMatches(true, 0, "da", 0, 2)) {
            languageTag = "da";
        } else if (currentLocale.toString().regionMatches(true, 0, "fi", 0, 2)) {
            languageTag = "fi";
        } else if (currentLocale.toString().regionMatches(true, 0, "nb", 0, 2)) {
            languageTag = "no";
        } else if (currentLocale.toString().regionMatches(true, 0, "sv", 0, 2)) {
            languageTag = "sv";
        }

        // Null here means the current language is none of the cases above, e.g. English or a bare
        // "pt".
        return languageTag;
    }

    /**
     * A shorter chain that ignores the region entirely: only the first two characters are tested,
     * so every Portuguese locale gives "pt" and "es_AR" gives "es". Chinese, Dutch, Polish, Arabic
     * and the other languages that only getLanguageTag lists are absent here, so for those this
     * returns null even though getLanguageTag returns a tag.
     */
    public static String getBasicLanguage(Context context) {
        String languageTag = null;
        Locale currentLocale = currentLocale(context);
        // Tests run in order and stop at the first hit; the eleven prefixes are distinct
        // two-letter codes, so the order changes no result.
        if (currentLocale.toString().regionMatches(true, 0, "es", 0, 2)) {
            languageTag = "es";
        } else if (currentLocale.toString().regionMatches(true, 0, "pt", 0, 2)) {
            languageTag = "pt";
        } else if (currentLocale.toString().regionMatches(true, 0, "de", 0, 2)) {
            languageTag = "de";
        } else if (currentLocale.toString().regionMatches(true, 0, "it", 0, 2)) {
            languageTag = "it";
        } else if (currentLocale.toString().regionMatches(true, 0, "fr", 0, 2)) {
            languageTag = "fr";
        } else if (currentLocale.toString().regionMatches(true, 0, "tr", 0, 2)) {
            languageTag = "tr";
        } else if (currentLocale.toString().regionMatches(true, 0, "ko", 0, 2)) {
            languageTag = "ko";
        } else if (currentLocale.toString().regionMatches(true, 0, "ja", 0, 2)) {
            languageTag = "ja";
        } else if (currentLocale.toString().regionMatches(true, 0, "th", 0, 2)) {
            languageTag = "th";
        } else if (currentLocale.toString().regionMatches(true, 0, "in", 0, 2)) {
            languageTag = "id";
        } else if (currentLocale.toString().regionMatches(true, 0, "ru", 0, 2)) {
            languageTag = "ru";
        }

        // Null when the language is not one of the eleven listed.
        return languageTag;
    }

    /**
     * Looks up the translated display label for a place-type key, such as "cafe" or "locality",
     * through the Context's string resources, so the text follows that Context's locale. Matching
     * is exact and case-sensitive: "Cafe" or " cafe" finds nothing. A null key or a key with no
     * branch returns the empty string, so callers can display the result directly but cannot tell
     * an unknown key from a blank label.
     */
    public static String getPlaceTypeLabel(Context context, String ml_input) {
        String localString = "";

        // Calling contentEquals on a null key would throw, so null skips the whole chain and keeps
        // the empty default.
        if (ml_input != null) {
            // Each branch compares the whole key, so the order of branches does not matter:
            // "postal_code" never captures "postal_code_prefix", and "park" never captures
            // "rv_park".
            if (ml_input.contentEquals("accounting")) {
                localString = context.getString(R.string.c_accounting);
            } else if (ml_input.contentEquals("airport")) {
                localString = context.getString(R.string.c_airport);
            } else if (ml_input.contentEquals("amusement_park")) {
                localString = context.getString(R.string.c_amusement_park);
            } else if (ml_input.contentEquals("aquarium")) {
                localString = context.getString(R.string.c_aquarium);
            } else if (ml_input.contentEquals("art_gallery")) {
                localString = context.getString(R.string.c_art_gallery);
            } else if (ml_input.contentEquals("atm")) {
                localString = context.getString(R.string.c_atm);
            } else if (ml_input.contentEquals("bakery")) {
                localString = context.getString(R.string.c_bakery);
            } else if (ml_input.contentEquals("bank")) {
                localString = context.getString(R.string.c_bank);
            } else if (ml_input.contentEquals("bar")) {
                localString = context.getString(R.string.c_bar);
            } else if (ml_input.contentEquals("beauty_salon")) {
                localString = context.getString(R.string.c_beauty_salon);
            } else if (ml_input.contentEquals("bicycle_store")) {
                localString = context.getString(R.string.c_bicycle_store);
            } else if (ml_input.contentEquals("book_store")) {
                localString = context.getString(R.string.c_book_store);
            } else if (ml_input.contentEquals("bowling_alley")) {
                localString = context.getString(R.string.c_bowling_alley);
            } else if (ml_input.contentEquals("bus_station")) {
                localString = context.getString(R.string.c_bus_station);
            } else if (ml_input.contentEquals("cafe")) {
                localString = context.getString(R.string.c_cafe);
            } else if (ml_input.contentEquals("campground")) {
                localString = context.getString(R.string.c_campground);
            } else if (ml_input.contentEquals("car_dealer")) {
                localString = context.getString(R.string.c_car_dealer);
            } else if (ml_input.contentEquals("car_rental")) {
                localString = context.getString(R.string.c_car_rental);
            } else if (ml_input.contentEquals("car_repair")) {
                localString = context.getString(R.string.c_car_repair);
            } else if (ml_input.contentEquals("car_wash")) {
                localString = context.getString(R.string.c_car_wash);
            } else if (ml_input.contentEquals("casino")) {
                localString = context.getString(R.string.c_casino);
            } else if (ml_input.contentEquals("cemetery")) {
                localString = context.getString(R.string.c_cemetery);
            } else if (ml_input.contentEquals("church")) {
                localString = context.getString(R.string.c_church);
            } else if (ml_input.contentEquals("city_hall")) {
                localString = context.getString(R.string.c_city_hall);
            } else if (ml_input.contentEquals("clothing_store")) {
                localString = context.getString(R.string.c_clothing_store);
            } else if (ml_input.contentEquals("convenience_store")) {
                localString = context.getString(R.string.c_convenience_store);
            } else if (ml_input.contentEquals("courthouse")) {
                localString = context.getString(R.string.c_courthouse);
            } else if (ml_input.contentEquals("dentist")) {
                localString = context.getString(R.string.c_dentist);
            } else if (ml_input.contentEquals("department_store")) {
                localString = context.getString(R.string.c_department_store);
            } else if (ml_input.contentEquals("doctor")) {
                localString = context.getString(R.string.c_doctor);
            } else if (ml_input.contentEquals("electrician")) {
                localString = context.getString(R.string.c_electrician);
            } else if (ml_input.contentEquals("electronics_store")) {
                localString = context.getString(R.string.c_electronics_store);
            } else if (ml_input.contentEquals("embassy")) {
                localString = context.getString(R.string.c_embassy);
            } else if (ml_input.contentEquals("establishment")) {
                localString = context.getString(R.string.c_establishment);
            } else if (ml_input.contentEquals("finance")) {
                localString = context.getString(R.string.c_finance);
            } else if (ml_input.contentEquals("fire_station")) {
                localString = context.getString(R.string.c_fire_station);
            } else if (ml_input.contentEquals("florist")) {
                localString = context.getString(R.string.c_florist);
            } else if (ml_input.contentEquals("food")) {
                localString = context.getString(R.string.c_food);
            } else if (ml_input.contentEquals("funeral_home")) {
                localString = context.getString(R.string.c_funeral_home);
            } else if (ml_input.contentEquals("furniture_store")) {
                localString = context.getString(R.string.c_furniture_store);
            } else if (ml_input.contentEquals("gas_station")) {
                localString = context.getString(R.string.c_gas_station);
            } else if (ml_input.contentEquals("general_contractor")) {
                localString = context.getString(R.string.c_general_contractor);
            } else if (ml_input.contentEquals("grocery_or_supermarket")) {
                localString = context.getString(R.string.c_grocery_or_supermarket);
            } else if (ml_input.contentEquals("gym")) {
                localString = context.getString(R.string.c_gym);
            } else if (ml_input.contentEquals("hair_care")) {
                localString = context.getString(R.string.c_hair_care);
            } else if (ml_input.contentEquals("hardware_store")) {
                localString = context.getString(R.string.c_hardware_store);
            } else if (ml_input.contentEquals("health")) {
                localString = context.getString(R.string.c_health);
            } else if (ml_input.contentEquals("hindu_temple")) {
                localString = context.getString(R.string.c_hindu_temple);
            } else if (ml_input.contentEquals("home_goods_store")) {
                localString = context.getString(R.string.c_home_goods_store);
            } else if (ml_input.contentEquals("hospital")) {
                localString = context.getString(R.string.c_hospital);
            } else if (ml_input.contentEquals("insurance_agency")) {
                localString = context.getString(R.string.c_insurance_agency);
            } else if (ml_input.contentEquals("jewelry_store")) {
                localString = context.getString(R.string.c_jewelry_store);
            } else if (ml_input.contentEquals("laundry")) {
                localString = context.getString(R.string.c_laundry);
            } else if (ml_input.contentEquals("lawyer")) {
                localString = context.getString(R.string.c_lawyer);
            } else if (ml_input.contentEquals("library")) {
                localString = context.getString(R.string.c_library);
            } else if (ml_input.contentEquals("liquor_store")) {
                localString = context.getString(R.string.c_liquor_store);
            } else if (ml_input.contentEquals("local_government_office")) {
                localString = context.getString(R.string.c_local_government_office);
            } else if (ml_input.contentEquals("locksmith")) {
                localString = context.getString(R.string.c_locksmith);
            } else if (ml_input.contentEquals("lodging")) {
                localString = context.getString(R.string.c_lodging);
            } else if (ml_input.contentEquals("meal_delivery")) {
                localString = context.getString(R.string.c_meal_delivery);
            } else if (ml_input.contentEquals("meal_takeaway")) {
                localString = context.getString(R.string.c_meal_takeaway);
            } else if (ml_input.contentEquals("mosque")) {
                localString = context.getString(R.string.c_mosque);
            } else if (ml_input.contentEquals("movie_rental")) {
                localString = context.getString(R.string.c_movie_rental);
            } else if (ml_input.contentEquals("movie_theater")) {
                localString = context.getString(R.string.c_movie_theater);
            } else if (ml_input.contentEquals("moving_company")) {
                localString = context.getString(R.string.c_moving_company);
            } else if (ml_input.contentEquals("museum")) {
                localString = context.getString(R.string.c_museum);
            } else if (ml_input.contentEquals("night_club")) {
                localString = context.getString(R.string.c_night_club);
            } else if (ml_input.contentEquals("painter")) {
                localString = context.getString(R.string.c_painter);
            } else if (ml_input.contentEquals("park")) {
                localString = context.getString(R.string.c_park);
            } else if (ml_input.contentEquals("parking")) {
                localString = context.getString(R.string.c_parking);
            } else if (ml_input.contentEquals("pet_store")) {
                localString = context.getString(R.string.c_pet_store);
            } else if (ml_input.contentEquals("pharmacy")) {
                localString = context.getString(R.string.c_pharmacy);
            } else if (ml_input.contentEquals("physiotherapist")) {
                localString = context.getString(R.string.c_physiotherapist);
            } else if (ml_input.contentEquals("place_of_worship")) {
                localString = context.getString(R.string.c_place_of_worship);
            } else if (ml_input.contentEquals("plumber")) {
                localString = context.getString(R.string.c_plumber);
            } else if (ml_input.contentEquals("police")) {
                localString = context.getString(R.string.c_police);
            } else if (ml_input.contentEquals("post_office")) {
                localString = context.getString(R.string.c_post_office);
            } else if (ml_input.contentEquals("real_estate_agency")) {
                localString = context.getString(R.string.c_real_estate_agency);
            } else if (ml_input.contentEquals("restaurant")) {
                localString = context.getString(R.string.c_restaurant);
            } else if (ml_input.contentEquals("roofing_contractor")) {
                localString = context.getString(R.string.c_roofing_contractor);
            } else if (ml_input.contentEquals("rv_park")) {
                localString = context.getString(R.string.c_rv_park);
            } else if (ml_input.contentEquals("school")) {
                localString = context.getString(R.string.c_school);
            } else if (ml_input.contentEquals("shoe_store")) {
                localString = context.getString(R.string.c_shoe_store);
            } else if (ml_input.contentEquals("shopping_mall")) {
                localString = context.getString(R.string.c_shopping_mall);
            } else if (ml_input.contentEquals("spa")) {
                localString = context.getString(R.string.c_spa);
            } else if (ml_input.contentEquals("stadium")) {
                localString = context.getString(R.string.c_stadium);
            } else if (ml_input.contentEquals("storage")) {
                localString = context.getString(R.string.c_storage);
            } else if (ml_input.contentEquals("store")) {
                localString = context.getString(R.string.c_store);
            } else if (ml_input.contentEquals("subway_station")) {
                localString = context.getString(R.string.c_subway_station);
            } else if (ml_input.contentEquals("synagogue")) {
                localString = context.getString(R.string.c_synagogue);
            } else if (ml_input.contentEquals("taxi_stand")) {
                localString = context.getString(R.string.c_taxi_stand);
            } else if (ml_input.contentEquals("train_station")) {
                localString = context.getString(R.string.c_train_station);
            } else if (ml_input.contentEquals("travel_agency")) {
                localString = context.getString(R.string.c_travel_agency);
            } else if (ml_input.contentEquals("university")) {
                localString = context.getString(R.string.c_university);
            } else if (ml_input.contentEquals("veterinary_care")) {
                localString = context.getString(R.string.c_veterinary_care);
            } else if (ml_input.contentEquals("zoo")) {
                localString = context.getString(R.string.c_zoo);
            } else if (ml_input.contentEquals("administrative_area_level_1")) {
                localString = context.getString(R.string.c_administrative_area_level_1);
            } else if (ml_input.contentEquals("administrative_area_level_2")) {
                localString = context.getString(R.string.c_administrative_area_level_2);
            } else if (ml_input.contentEquals("administrative_area_level_3")) {
                localString = context.getString(R.string.c_administrative_area_level_3);
            } else if (ml_input.contentEquals("administrative_area_level_4")) {
                localString = context.getString(R.string.c_administrative_area_level_4);
            } else if (ml_input.contentEquals("administrative_area_level_5")) {
                localString = context.getString(R.string.c_administrative_area_level_5);
            } else if (ml_input.contentEquals("colloquial_area")) {
                localString = context.getString(R.string.c_colloquial_area);
            } else if (ml_input.contentEquals("country")) {
                localString = context.getString(R.string.c_country);
            } else if (ml_input.contentEquals("floor")) {
                localString = context.getString(R.string.c_floor);
            } else if (ml_input.contentEquals("geocode")) {
                localString = context.getString(R.string.c_geocode);
            } else if (ml_input.contentEquals("intersection")) {
                localString = context.getString(R.string.c_intersection);
            } else if (ml_input.contentEquals("locality")) {
                localString = context.getString(R.string.c_locality);
            } else if (ml_input.contentEquals("natural_feature")) {
                localString = context.getString(R.string.c_natural_feature);
            } else if (ml_input.contentEquals("neighborhood")) {
                localString = context.getString(R.string.c_neighborhood);
            } else if (ml_input.contentEquals("political")) {
                localString = context.getString(R.string.c_political);
            } else if (ml_input.contentEquals("point_of_interest")) {
                localString = context.getString(R.string.c_point_of_interest);
            } else if (ml_input.contentEquals("post_box")) {
                localString = context.getString(R.string.c_post_box);
            } else if (ml_input.contentEquals("postal_code")) {
                localString = context.getString(R.string.c_postal_code);
            } else if (ml_input.contentEquals("postal_code_prefix")) {
                localString = context.getString(R.string.c_postal_code_prefix);
            } else if (ml_input.contentEquals("postal_code_suffix")) {
                localString = context.getString(R.string.c_postal_code_suffix);
            } else if (ml_input.contentEquals("postal_town")) {
                localString = context.getString(R.string.c_postal_town);
            } else if (ml_input.contentEquals("premise")) {
                localString = context.getString(R.string.c_premise);
            } else if (ml_input.contentEquals("room")) {
                localString = context.getString(R.string.c_room);
            } else if (ml_input.contentEquals("route")) {
                localString = context.getString(R.string.c_route);
            } else if (ml_input.contentEquals("street_address")) {
                localString = context.getString(R.string.c_street_address);
            } else if (ml_input.contentEquals("street_number")) {
                localString = context.getString(R.string.c_street_number);
            } else if (ml_input.contentEquals("sublocality")) {
                localString = context.getString(R.string.c_sublocality);
            } else if (ml_input.contentEquals("sublocality_level_4")) {
                localString = context.getString(R.string.c_sublocality_level_4);
            } else if (ml_input.contentEquals("sublocality_level_5")) {
                localString = context.getString(R.string.c_sublocality_level_5);
            } else if (ml_input.contentEquals("sublocality_level_3")) {
                localString = context.getString(R.string.c_sublocality_level_3);
            } else if (ml_input.contentEquals("sublocality_level_2")) {
                localString = context.getString(R.string.c_sublocality_level_2);
            } else if (ml_input.contentEquals("sublocality_level_1")) {
                localString = context.getString(R.string.c_sublocality_level_1);
            } else if (ml_input.contentEquals("subpremise")) {
                localString = context.getString(R.string.c_subpremise);
            } else if (ml_input.contentEquals("transit_station")) {
                localString = context.getString(R.string.c_transit_station);
            }
        }
        // Either the resolved resource text or the empty default.
        return localString;
    }
}
