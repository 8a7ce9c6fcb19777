/*
 * Data holder for a place, carried to and from the Firebase Realtime Database either through its
 * getters or through toMap(). Public constants give the stored property keys and the allowed
 * strings for status, platform and app type, so queries and updates can name fields without
 * literal strings. Instances are filled once, either by the full constructor or by the database
 * mapper through the no-argument one, and are read-only afterwards because no setters exist.
 */
package unnamed;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Place2 {

    // Fields
    public static final String FIELD_NAME = "name";
    /**
     * Each key equals the matching private field and the key written by toMap(), e.g. FIELD_CITY
     * is "city"; changing one without the others leaves queries using a key that is no longer
     * written.
     */
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_GOOGLE_PLACE_ID = "googlePlaceId";
    public static final String FIELD_GOOGLE_PLACE_ID_MODERATED = "googlePlaceIdModerated";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_PHONE = "phone";
    public static final String FIELD_WEBSITE = "website";
    public static final String FIELD_SUBLOCALITY = "subLocality";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_COUNTRY = "country";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_LANGUAGE = "language";
    public static final String FIELD_PLATFORM = "platform";
    public static final String FIELD_APPTYPE = "appType";
    public static final String FIELD_CREATED_AT = "createdAt";
    public static final String FIELD_UPDATED_AT = "updatedAt";

    // Status
    public static final String STATUS_NEW = "NEW";
    /**
     * Stored values differ from the constant names: STATUS_PASSED writes "ADDED" and
     * STATUS_IN_REVIEW writes "GOOGLE_MODERATION_PENDING", so compare against the constants rather
     * than guessed strings.
     */
    public static final String STATUS_IN_REVIEW = "GOOGLE_MODERATION_PENDING";
    public static final String STATUS_PASSED = "ADDED";
    public static final String STATUS_FAILED = "FAILED";
    public static final String STATUS_IM_FAILED = "INTERNAL_MODERATION_FAILED"; //IM = Internal Moderation
    public static final String STATUS_DELETED = "DELETED";

    // Platform
    public static final String PLATFORM_ANDROID = "android";

    //AppType
    public static final String APPTYPE_FREE = "free";
    public static final String APPTYPE_PAID = "paid";

    private String name;
    private String type;
    private String address;
    private GeoPoint location;
    private String phone;
    private String website;
    private String subLocality;
    private String city;
    private String country;
    private String status;
    private String language;
    private String platform;
    private String appType;
    /**
     * Declared Object rather than a number type, so whatever value the caller supplies is stored
     * and returned unchanged by the getters and toMap().
     */
    private Object createdAt;
    private Object updatedAt;
    private String googlePlaceId;
    private String googlePlaceIdModerated;

    /**
     * The Realtime Database mapper needs a public no-argument constructor to build instances when
     * reading data.
     */
    public Place2() {
        // Default Constructor
    }


    /**
     * Arguments are positional and mostly Strings, so a swap compiles silently; note that the two
     * Google place ids come last, after the timestamps, unlike the order of the constants.
     */
    public Place2(String name, String type, String address, GeoPoint location, String phone, String website, String subLocality, String city, String country, String status, String language, String platform, String appType, Object createdAt, Object updatedAt, String googlePlaceId, String googlePlaceIdModerated) {
        this.name = name;
        this.type = type;
        this.address = address;
        this.location = location;
        this.phone = phone;
        this.website = website;
        this.subLocality = subLocality;
        this.city = city;
        this.country = country;
        this.status = status;
        this.language = language;
        this.platform = platform;
        this.appType = appType;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.googlePlaceId = googlePlaceId;
        this.googlePlaceIdModerated = googlePlaceIdModerated;
    }

    public String getName() { return name; }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getSubLocality() { return subLocality; }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getStatus() {
        return status;
    }

    public String getLanguage() {
        return language;
    }

    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    public String getGooglePlaceIdModerated() {
        return googlePlaceIdModerated;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppType() {
        return appType;
    }

    public Object getCreatedAt() {
        return createdAt;
    }

    public Object getUpdatedAt() {
        return updatedAt;
    }

    @Exclude
    public Map<String, Object> toMap() {
        // Builds a fresh map on each call with all 17 keys, nulls included: a place with only its
        // name set still yields 17 entries, 16 of them null.
        HashMap<String, Object> augmentedPlace = new HashMap<>();

        // Literal keys repeat the FIELD_ constants, so a renamed constant must be matched here
        // too.
        augmentedPlace.put("name", name);
        augmentedPlace.put("type", type);
        augmentedPlace.put("address", address);
        augmentedPlace.put("location", location);
        augmentedPlace.put("phone", phone);
        augmentedPlace.put("website", website);
        augmentedPlace.put("subLocality", subLocality);
        augmentedPlace.put("city", city);
        augmentedPlace.put("country", country);
        augmentedPlace.put("status", status);
        augmentedPlace.put("language", language);
        augmentedPlace.put("platform", platform);
        augmentedPlace.put("appType", appType);
        augmentedPlace.put("createdAt", createdAt);
        augmentedPlace.put("updatedAt", updatedAt);
        augmentedPlace.put("googlePlaceId", googlePlaceId);
        augmentedPlace.put("googlePlaceIdModerated", googlePlaceIdModerated);

        return augmentedPlace;
    }
}
