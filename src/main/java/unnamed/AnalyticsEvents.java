/*
 * Holds only public static final String constants, with no methods or state. Each is a
 * compile-time constant, so its value is copied into every class that uses it, and changing a
 * value takes a rebuild of those classes too. Several constants share one value, and several
 * values differ only by letter case. Code comparing them with equals treats the first kind as the
 * same and the second kind as different.
 */
package unnamed;

public class AnalyticsEvents {

    /**
     * The exact spelling of each value, including spaces and case, is the stored text. Renaming a
     * constant keeps its value, but editing a value changes the string every user of that constant
     * gets.
     */
    public static final String SEARCH = "Search";
    public static final String SEARCH_EXCEPTION = "Search Exception";
    public static final String VOICE_SEARCH = "voice search";
    public static final String GPS_OFF = "GPS off";
    public static final String FEEDBACK_ALERT = "FeedbackAlert";
    /**
     * Same text as LOCATION_UNAVAILABLE_LABEL below, so the two constants are equal by value.
     */
    public static final String LOCATION_UNAVAILABLE = "Location unavailable";
    /**
     * Differs from API_ERROR_LOG only by letter case, so the two strings are unequal.
     */
    public static final String API_ERROR = "api error";
    public static final String ZERO_RESULTS = "Zero results";
    public static final String GOOGLE_PLAY_SERVICES = "Google Play Services";
    public static final String PLAY_SERVICES_ERROR = "Play Services Error";
    public static final String PLACE_RESULTS_VIEW_SELECTED = "Place Results View Selected";
    public static final String PLACE_RESULTS_VIEW_CHANGED = "Place Results View Changed";
    public static final String LOCATION_SERVICE_DISABLED = "Location Service Disabled";
    public static final String LOAD_MORE_PLACES_ERROR = "Load more places error";
    public static final String MAP_INFO_WINDOW_CLICK = "Map InfoWindow Click";
    public static final String MAP_NAVIGATION_SPINNER = "Map Navigation Spinner";
    public static final String AR_NAVIGATION_SPINNER = "AR Navigation Spinner";
    public static final String LIST_NAVIGATION_SPINNER = "List Navigation Spinner";
    /**
     * PlacesRequester passes the same text as its own literal, not through this constant, so
     * changing this value leaves that message unchanged.
     */
    public static final String GSON_PARSING_ERROR = "Gson parsing error";
    public static final String NETWORK_ERROR = "network error";
    /**
     * Differs from RETRY_AFTER_NETWORK_TIMEOUT_LOG only in case.
     */
    public static final String RETRY_AFTER_NETWORK_TIMEOUT = "Retry after network timeout";
    public static final String BACKEND_ERROR = "backend error";
    public static final String LIST_ITEM_CLICK = "list item click";
    public static final String AR_CLICK = "ar click";
    public static final String SENSOR_CALIBRATION_AR = "Sensor Calibration AR";
    public static final String AR_HELP = "AR Help";
    /**
     * Equal to HOME_SCREEN.
     */
    public static final String HOME_TAG = "Home";
    public static final String RADAR = "radar";
    /**
     * HELP_ACTION and HELP hold the same value.
     */
    public static final String HELP_ACTION = "help";
    /**
     * Ends with " - " so a name can be appended directly: BILLBOARD_PREFIX + "Cafe" gives
     * "billboard - Cafe".
     */
    public static final String BILLBOARD_PREFIX = "billboard - ";
    public static final String DIALOG_SHOWN = "dialog shown";
    public static final String DIALOG_DISMISSED_AUTO = "dialog dismissed automatically";
    public static final String CALL = "call";
    public static final String WEBSITE = "website";
    public static final String DIRECTIONS = "directions";
    public static final String FOURSQUARE_HIGHLIGHTS = "foursquare highlights";
    /**
     * Equal to LOGIN_BUTTON. SIGN_UP differs from SIGNUP by its space, so those two are unequal.
     */
    public static final String LOGIN = "login";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE_PLUS = "google plus";
    public static final String SIGN_UP = "sign up";
    public static final String FORGOT_PASSWORD = "forgot password";
    public static final String GENOA_GET_EVENTS = "genoa get events";
    /**
     * Same value as MAP_TAB, while MAP_VIEW is the capitalised "Map".
     */
    public static final String MAP = "map";
    public static final String ADD_NEW_PLACE = "add new place";
    public static final String PREFERENCES = "preferences";
    public static final String HELP = "help";
    /**
     * RATE and RATE_BUTTON are equal.
     */
    public static final String RATE = "rate";
    public static final String UPGRADE = "upgrade";
    public static final String SHARE = "share";
    public static final String SURE = "sure";
    public static final String NEVER = "never";
    public static final String LATER = "later";
    public static final String SEEKBAR_TOGGLE = "seekbar toggle";
    public static final String DETAILS_CLICK = "details click";
    public static final String FOURSQUARE_API = "foursquare api";
    public static final String PHOTOS_VIEWED = "Photos Viewed";
    public static final String LOGIN_CLICK = "login click";
    public static final String GENOA_EVENT_DETAILS_CLICK = "genoa event details click";
    public static final String GENOA_EVENT_PHOTOS_VIEWED = "genoa event photos viewed";
    /**
     * Uses an underscore where the neighbouring values use spaces.
     */
    public static final String GENOA_SESSION = "genoa_session";
    public static final String CLICK = "click";
    public static final String CANCEL = "cancel";


    /**
     * CANCEL_BUTTON holds "Cancel" while CANCEL above holds "cancel", so they compare unequal.
     */
    public static final String TURN_ON = "Turn On";
    public static final String CANCEL_BUTTON = "Cancel";
    public static final String RATE_BUTTON = "rate";
    public static final String ADD_NEW_PLACE_CLICK = "Add New Place Click";
    public static final String GOOGLE_PLUS_SIGN_ON = "Google Plus Sign On";
    public static final String SUCCESS = "Success";
    public static final String FAIL = "Fail";
    public static final String CONNECTION_FAILED = "Connection Failed";
    public static final String OVER_QUERY_LIMIT = "over query limit";
    public static final String LOCATION_UNAVAILABLE_LABEL = "Location unavailable";
    /**
     * The question mark is part of the stored text.
     */
    public static final String SLOW_CONNECTION = "slow connection?";
    public static final String LOGIN_BUTTON = "login";
    public static final String SIGNUP = "signup";
    public static final String PROFILE = "profile";
    public static final String AR_TAB = "ar";
    public static final String LIST_TAB = "list";
    public static final String MAP_TAB = "map";
    public static final String ON_CREATE = "OnCreate";
    public static final String GOOGLE_PLUS_API_NOT_CONNECTED = "Google Plus API not connected";
    /**
     * A whole sentence, stored verbatim including its final period.
     */
    public static final String GOOGLE_PLUS_EMAIL_REGISTERED = "Tried Google+ Sign in. Email already registered. Login using email/facebook.";
    public static final String GOOGLE_PLUS_NAME = "Google+";
    /**
     * Ends with " - " like BILLBOARD_PREFIX, so appending an error text x yields this value
     * followed directly by x.
     */
    public static final String GOOGLE_PLUS_BECOME_ERROR = "Google+ - error in become - ";
    public static final String GOOGLE_PLUS_TOKEN_NULL = "Google+ Access Token null";
    public static final String FOURSQUARE_SECOND = "foursquare second";
    public static final String FOURSQUARE_FIRST = "foursquare first";
    public static final String DATA = "data";
    public static final String PHOTO = "photo";
    public static final String FRAGMENT_ON_CREATE_VIEW = "Fragment OnCreateView";
    public static final String IMAGES_LOAD = "Images Load";
    public static final String API_RESPONSE = "Api Response";
    public static final String API_ERROR_LOG = "Api Error";
    public static final String RETRY_AFTER_NETWORK_TIMEOUT_LOG = "Retry after Network Timeout";

    /**
     * AR_SCREEN and AR_VIEW both hold "AR", and HOME_SCREEN repeats HOME_TAG, so an equals test
     * cannot tell these pairs apart.
     */
    public static final String AR_SCREEN = "AR";
    public static final String HELP_VISIBLE = "Help Visible";
    public static final String BILLBOARDS_LOADED = "Billboards Loaded";
    public static final String FIRST_BILLBOARD_CLICK = "First Billboard Click";
    public static final String HOLD_DEVICE_UP_ANIMATION = "Hold Device Up Animation";
    public static final String HOME_SCREEN = "Home";
    public static final String AR_VIEW = "AR";
    public static final String LIST_VIEW = "List";
    public static final String MAP_VIEW = "Map";

    public static final String PLACE_DETAILS = "Place Details";
    public static final String PLACE_PHOTOS = "Place Photos";

    public static final String EVENTS_MAP = "Events Map";
    public static final String EVENTS_LIST = "Events List";
    public static final String EVENTS_AR = "Events AR";
    public static final String EVENT_DETAILS = "Event Details";
    public static final String EVENT_DETAILS_MAP = "Event Details Map";
    public static final String EVENT_PHOTOS = "Event Photos";
    public static final String HOME_LIST_ITEM_CLICK = "home list item click";

    public static final String HOME_MENU_ITEM_CLICK = "home menu item click";
}
