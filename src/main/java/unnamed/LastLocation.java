/*
 * Every field is static, so a value set by any caller is what every later caller reads, and the
 * private constructor blocks instances. The mutable fields are plain assignments: searchQuery and
 * lastRequestUrl start as empty strings, while location, countryCode and distanceUnit stay null
 * until set. The String constants are compile-time constants, so each alias is the same interned
 * string as its base and compares equal even with ==. Only FUEL and STAY are built from other
 * constants by reference; every other group is its own literal, so renaming a type string means
 * editing each group that lists it.
 */
package unnamed;

import android.location.Location;

/**
 * The app's static location and search state: the last location fix and the current search's
 * query, request URL, country and distance unit; and the place categories as Google Places type
 * strings. The screens name one category in several ways (TYPE_BAR, BAR, typeBar); every name of
 * a category holds the same value. A category made of several types holds them joined with '|',
 * as the Places web API takes them.
 */
public final class LastLocation {

    /**
     * Stored and returned as the same reference, so changes made to the returned Location object
     * show up here too.
     */
    private static Location location;

    /** The quoted text of the last keyword search, shown as the results title. */
    public static String searchQuery = "";
    /** The URL of the last Places search; the next page is asked for by adding its page token. */
    public static String lastRequestUrl = "";
    public static String countryCode;
    /** "mi" or "km". */
    public static String distanceUnit;

    /**
     * Each declaration below writes one Places type once as a literal and then lists aliases that
     * copy it; the plural aliases still hold the singular type, so RESTAURANTS holds "restaurant".
     */
    public static final String RESTAURANT = "restaurant", TYPE_RESTAURANT = RESTAURANT,
            TYPE_RESTAURANTS = RESTAURANT, RESTAURANTS = RESTAURANT, typeRestaurant = RESTAURANT;
    public static final String BAR = "bar", TYPE_BAR = BAR, TYPE_BARS = BAR, BARS = BAR, typeBar = BAR;
    public static final String CAFE = "cafe", TYPE_CAFE = CAFE, TYPE_CAFES = CAFE, CAFES = CAFE,
            typeCafe = CAFE;
    public static final String BANK = "bank", TYPE_BANK = BANK, TYPE_BANKS = BANK, BANKS = BANK,
            typeBank = BANK;
    /**
     * ATM, like GYM, SPA, CHURCH and MOSQUE, has only the base, TYPE_ and lower-camel names, with
     * no plural alias.
     */
    public static final String ATM = "atm", TYPE_ATM = ATM, typeAtm = ATM;
    public static final String PARK = "park", TYPE_PARK = PARK, TYPE_PARKS = PARK, PARKS = PARK,
            typePark = PARK;
    public static final String MUSEUM = "museum", TYPE_MUSEUM = MUSEUM, TYPE_MUSEUMS = MUSEUM,
            MUSEUMS = MUSEUM, typeMuseum = MUSEUM;
    /**
     * MOVIE and MOVIE_THEATER hold the same value; the shorter name is an alias, not a broader
     * category.
     */
    public static final String MOVIE_THEATER = "movie_theater", MOVIE = MOVIE_THEATER,
            TYPE_MOVIE = MOVIE_THEATER, TYPE_MOVIE_THEATER = MOVIE_THEATER,
            TYPE_MOVIE_THEATERS = MOVIE_THEATER, MOVIE_THEATERS = MOVIE_THEATER,
            typeMovieTheater = MOVIE_THEATER;
    public static final String ART_GALLERY = "art_gallery", TYPE_ART = ART_GALLERY,
            TYPE_ART_GALLERY = ART_GALLERY, TYPE_ART_GALLERIES = ART_GALLERY,
            ART_GALLERIES = ART_GALLERY, typeArtGalleries = ART_GALLERY;
    /**
     * FUEL reuses this constant by reference, so changing this literal changes FUEL and all its
     * aliases too.
     */
    public static final String GAS_STATION = "gas_station", GAS = GAS_STATION,
            TYPE_GAS = GAS_STATION, TYPE_GAS_STATION = GAS_STATION, TYPE_GAS_STATIONS = GAS_STATION,
            GAS_STATIONS = GAS_STATION, typeGas = GAS_STATION;
    /**
     * The name says subway, but the value is "subway_station".
     */
    public static final String SUBWAY = "subway_station", TYPE_SUBWAY = SUBWAY,
            TYPE_SUBWAY_STATION = SUBWAY, typeSubway = SUBWAY;
    /**
     * BUS_STOP and its aliases hold "bus_station", not a stop type.
     */
    public static final String BUS_STOP = "bus_station", TYPE_BUS = BUS_STOP,
            TYPE_BUS_STATION = BUS_STOP, TYPE_BUS_STOPS = BUS_STOP, BUS_STOPS = BUS_STOP,
            typeBusStops = BUS_STOP;
    public static final String TAXI_STAND = "taxi_stand", TAXI = TAXI_STAND,
            TYPE_TAXI = TAXI_STAND, TYPE_TAXI_STAND = TAXI_STAND, typeTaxiStands = TAXI_STAND;
    public static final String TRAIN_STATION = "train_station", TRAINS = TRAIN_STATION,
            TYPE_TRAIN = TRAIN_STATION, TYPE_TRAIN_STATION = TRAIN_STATION,
            TYPE_TRAINS = TRAIN_STATION, typeTrainStations = TRAIN_STATION;
    public static final String AIRPORT = "airport", TYPE_AIRPORT = AIRPORT,
            TYPE_AIRPORTS = AIRPORT, typeAirports = AIRPORT;
    public static final String DOCTOR = "doctor", TYPE_DOCTOR = DOCTOR, TYPE_DOCTORS = DOCTOR,
            DOCTORS = DOCTOR, typeDoctor = DOCTOR;
    public static final String DENTIST = "dentist", TYPE_DENTIST = DENTIST,
            TYPE_DENTISTS = DENTIST, DENTISTS = DENTIST, typeDentists = DENTIST;
    public static final String HOSPITAL = "hospital", TYPE_HOSPITAL = HOSPITAL,
            TYPE_HOSPITALS = HOSPITAL, HOSPITALS = HOSPITAL, typeHospitals = HOSPITAL;
    public static final String PHARMACY = "pharmacy", TYPE_PHARMACY = PHARMACY,
            TYPE_PHARMACIES = PHARMACY, PHARMACIES = PHARMACY, typePharmacy = PHARMACY;
    public static final String GYM = "gym", TYPE_GYM = GYM, typeGym = GYM;
    public static final String SPA = "spa", TYPE_SPA = SPA, typeSpa = SPA;
    /**
     * The hotel aliases hold "lodging", so a hotel search asks Places for lodging; STAY reuses
     * this constant by reference.
     */
    public static final String LODGING = "lodging", TYPE_LODGING = LODGING, TYPE_HOTELS = LODGING,
            HOTELS = LODGING, typeLodging = LODGING;
    public static final String SHOPPING_MALL = "shopping_mall", TYPE_MALL = SHOPPING_MALL,
            TYPE_SHOPPING_MALL = SHOPPING_MALL, TYPE_SHOPPING_MALLS = SHOPPING_MALL,
            SHOPPING_MALLS = SHOPPING_MALL, typeShoppingMalls = SHOPPING_MALL;
    public static final String CONVENIENCE_STORE = "convenience_store",
            TYPE_CONVENIENCE_STORE = CONVENIENCE_STORE, TYPE_GROCERY = CONVENIENCE_STORE,
            GROCERY = CONVENIENCE_STORE, typeConvenienceStores = CONVENIENCE_STORE;
    public static final String CLOTHING_STORE = "clothing_store", CLOTHING = CLOTHING_STORE,
            TYPE_CLOTHING = CLOTHING_STORE, TYPE_CLOTHING_STORE = CLOTHING_STORE,
            typeClothingStore = CLOTHING_STORE;
    public static final String BOOK_STORE = "book_store", BOOK = BOOK_STORE, BOOKS = BOOK_STORE,
            TYPE_BOOK = BOOK_STORE, TYPE_BOOK_STORE = BOOK_STORE, TYPE_BOOKS = BOOK_STORE,
            typeBooks = BOOK_STORE;
    public static final String SHOE_STORE = "shoe_store", SHOE = SHOE_STORE, SHOES = SHOE_STORE,
            TYPE_SHOE = SHOE_STORE, TYPE_SHOE_STORE = SHOE_STORE, TYPE_SHOES = SHOE_STORE,
            typeShoes = SHOE_STORE;
    public static final String CHURCH = "church", TYPE_CHURCH = CHURCH, typeChurch = CHURCH;
    public static final String MOSQUE = "mosque", TYPE_MOSQUE = MOSQUE, typeMosque = MOSQUE;
    public static final String SYNAGOGUE = "synagogue", TYPE_SYNAGOGUE = SYNAGOGUE,
            typeSynagogue = SYNAGOGUE;
    /**
     * TEMPLE holds "hindu_temple", so it covers only that kind of temple.
     */
    public static final String TEMPLE = "hindu_temple", TYPE_TEMPLE = TEMPLE, typeTemple = TEMPLE;
    /**
     * This type has no lower-camel alias, unlike the four worship types above.
     */
    public static final String PLACE_OF_WORSHIP = "place_of_worship",
            TYPE_PLACE_OF_WORSHIP = PLACE_OF_WORSHIP;

    // The nine home categories, in the order of the home grid.
    public static final String EAT_AND_DRINK = "restaurant|bar|cafe|food",
            TYPE_EAT_AND_DRINK = EAT_AND_DRINK, TYPE_FOOD_ALL = EAT_AND_DRINK,
            FOOD_ALL = EAT_AND_DRINK, typeEatAndDrink = EAT_AND_DRINK,
            firstCategoryType = EAT_AND_DRINK;
    /**
     * Groups are '|'-joined literals, not built from the single constants: MONEY splits into bank
     * and atm, and EAT_AND_DRINK also carries "food", which no single constant here holds.
     */
    public static final String MONEY = "bank|atm", TYPE_MONEY = MONEY, TYPE_BANKING_ALL = MONEY,
            BANKS_ALL = MONEY, typeMoney = MONEY, secondCategoryType = MONEY;
    /**
     * ENJOY's four types match MOVIE_THEATER, MUSEUM, ART_GALLERY and PARK, but are listed in a
     * different order from their declarations.
     */
    public static final String ENJOY = "movie_theater|museum|art_gallery|park", TYPE_ENJOY = ENJOY,
            TYPE_ENTERTAINMENT_ALL = ENJOY, ENTERTAINMENT_ALL = ENJOY, typeEnjoy = ENJOY,
            thirdCategoryType = ENJOY;
    /**
     * A one-type group: FUEL is GAS_STATION itself, with no '|'.
     */
    public static final String FUEL = GAS_STATION, TYPE_FUEL = FUEL, TYPE_GAS_STATIONS_ALL = FUEL,
            GAS_ALL = FUEL, typeFuel = FUEL, fourthCategoryType = FUEL;
    /**
     * Each of the five parts equals one of SUBWAY, BUS_STOP, TAXI_STAND, TRAIN_STATION and
     * AIRPORT, in declaration order.
     */
    public static final String MOVE = "subway_station|bus_station|taxi_stand|train_station|airport",
            TYPE_MOVE = MOVE, TYPE_TRANSPORT_ALL = MOVE, TRANSPORT_ALL = MOVE, typeMove = MOVE,
            fifthCategoryType = MOVE;
    /**
     * HEALTH puts gym and spa with the medical types, so a health search also asks for them.
     */
    public static final String HEALTH = "doctor|dentist|hospital|pharmacy|gym|spa",
            TYPE_HEALTH = HEALTH, TYPE_HEALTH_ALL = HEALTH, HEALTH_ALL = HEALTH, typeHealth = HEALTH,
            sixthCategoryType = HEALTH;
    /**
     * Like FUEL, a one-type group holding LODGING by reference, so hotel and stay searches send
     * the same type.
     */
    public static final String STAY = LODGING, TYPE_STAY = STAY, TYPE_LODGING_ALL = STAY,
            LODGING_ALL = STAY, typeStay = STAY, seventhCategoryType = STAY;
    /**
     * The five store types, in the order they are declared above.
     */
    public static final String SHOP =
            "shopping_mall|convenience_store|clothing_store|book_store|shoe_store", TYPE_SHOP = SHOP,
            TYPE_SHOPPING_ALL = SHOP, SHOPPING_ALL = SHOP, typeShop = SHOP, eighthCategoryType = SHOP;
    /**
     * The four specific worship types, then the general place_of_worship, in declaration order.
     */
    public static final String PRAY = "church|mosque|synagogue|hindu_temple|place_of_worship",
            TYPE_PRAY = PRAY, TYPE_WORSHIP_ALL = PRAY, WORSHIP_ALL = PRAY, typePray = PRAY,
            ninthCategoryType = PRAY;

    /** A keyword search: sent with no type, its places get icons from their own types. */
    public static final String TYPE_SEARCH = "search", searchCategory = TYPE_SEARCH,
            ALL_PLACES = TYPE_SEARCH;
    /** The Genoa events row, loaded from the events database instead of Places. */
    public static final String EVENTS = "events", eventsCategory = EVENTS;

    private LastLocation() {
    }

    /** The last location fix, or null before the first one. */
    public static Location getLocation() {
        return location;
    }

    public static void setLocation(Location newLocation) {
        // No check is made: passing null clears the fix, and getLocation then returns null again.
        location = newLocation;
    }
}
