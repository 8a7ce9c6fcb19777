/*
 * Plain data holder for a user's profile record, exposed only through getters and filled either by
 * the full constructor or after the no-argument one. Constants name five of its property keys and
 * the allowed strings for primary login and app type. Because it has no setters, the object is
 * read-only after construction.
 */
package unnamed;

public class UserProfile {

    // Fields
    public static final String FIELD_UPDATED_AT = "updatedAt";
    /**
     * Key constants exist for only five of the properties, each equal to its field name, e.g.
     * FIELD_NUM_PLACES_ADDED is "numPlacesAdded".
     */
    public static final String FIELD_NUM_PLACES_ADDED = "numPlacesAdded";
    public static final String FIELD_PROFILE_PICTURE_URL = "profilePictureUrl";
    public static final String FIELD_PRIMARY_LOGIN = "primaryLogin";
    public static final String FIELD_GOOGLE_EMAIL = "googleEmail";

    // Values for primary login
    public static final String PRIMARY_LOGIN_EMAIL = "email";
    /**
     * Lowercase strings meant for primaryLogin; compare against these constants rather than
     * literals.
     */
    public static final String PRIMARY_LOGIN_GOOGLE = "google";
    public static final String PRIMARY_LOGIN_FACEBOOK = "facebook";

    // app Type options
    public static final String APPTYPE_FREE = "free";
    /**
     * Same strings as Place2's APPTYPE_ constants, so a user and a place can be compared by
     * appType.
     */
    public static final String APPTYPE_PAID = "paid";

    private String email;
    private String givenName;
    private String familyName;
    private String displayName;
    private String profilePictureUrl;
    /**
     * The counters are primitive long, so they default to 0 rather than null when never set.
     */
    private long numPlacesAdded;
    private long numPlacesApproved;
    private String primaryLogin;
    private String googleEmail;
    private String facebookEmail;
    private String locale;
    private String appType;
    /**
     * Typed Object, so any timestamp representation the caller passes is kept unchanged.
     */
    private Object createdAt;
    private Object updatedAt;

    /**
     * Lets reflective mappers build the object; on its own it leaves the strings null and the
     * counts 0.
     */
    public UserProfile() {
        // Default Constructor
    }

    /**
     * Fourteen positional arguments with adjacent Strings and longs, so swapped values, e.g.
     * numPlacesAdded and numPlacesApproved, compile without error.
     */
    public UserProfile(String email, String givenName, String familyName, String displayName, String profilePictureUrl, long numPlacesAdded, long numPlacesApproved, String primaryLogin, String googleEmail, String facebookEmail, String locale, String appType, Object createdAt, Object updatedAt) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.displayName = displayName;
        this.profilePictureUrl = profilePictureUrl;
        this.numPlacesAdded = numPlacesAdded;
        this.numPlacesApproved = numPlacesApproved;
        this.primaryLogin = primaryLogin;
        this.googleEmail = googleEmail;
        this.facebookEmail = facebookEmail;
        this.locale = locale;
        this.appType = appType;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public long getNumPlacesAdded() {
        return numPlacesAdded;
    }

    public long getNumPlacesApproved() {
        return numPlacesApproved;
    }

    public String getPrimaryLogin() {
        return primaryLogin;
    }

    public String getGoogleEmail() {
        return googleEmail;
    }

    public String getFacebookEmail() {
        return facebookEmail;
    }

    public String getLocale() {
        return locale;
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


}
