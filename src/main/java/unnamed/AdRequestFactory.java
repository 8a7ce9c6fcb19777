/*
 * Builds Google Mobile Ads requests targeted with the last known location and, for a signed-in
 * Parse user, the stored gender. Two private builders apply the same targeting to a plain
 * AdRequest and to a PublisherAdRequest. The public methods finish those builders, optionally
 * adding a keyword and network extras, and log the resulting parameters. Search ad requests carry
 * no location or gender, only the query and fixed styling.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.search.DynamicHeightSearchAdRequest;
import com.parse.ParseUser;

public class AdRequestFactory {

    /**
     * Returns the builder unbuilt so buildKeywordAdRequest can add a keyword and extras before
     * build().
     */
    private static AdRequest.Builder newAdRequestBuilder() {
        AdRequest.Builder builder = new AdRequest.Builder();

        // Set location
        if (LastLocation.getLocation() != null) {
            builder.setLocation(LastLocation.getLocation());
        }

        // Set gender
        ParseUser user = ParseUser.getCurrentUser();
        // Gender is applied only for an authenticated current user. No user, a missing gender
        // field, or any value other than exactly male or female leaves gender unset; for example,
        // Male with a capital M does not match.
        if (user != null && user.isAuthenticated()) {
            String gender = user.getString("gender");
            // Register male gender
            if (gender != null && gender.contentEquals("male")) {
                builder.setGender(AdRequest.GENDER_MALE);
            }
            // Register female gender
            else if (gender != null
                    && gender.contentEquals("female")) {
                builder.setGender(AdRequest.GENDER_FEMALE);
            }
        }

        return builder;
    }

    /**
     * Mirrors newAdRequestBuilder for publisher requests and reuses the AdRequest gender
     * constants.
     */
    private static PublisherAdRequest.Builder newPublisherAdRequestBuilder() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        // Set location
        if (LastLocation.getLocation() != null) {
            builder.setLocation(LastLocation.getLocation());
        }

        // Set gender
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.isAuthenticated()) {
            String gender = user.getString("gender");
            // Register male gender
            if (gender != null && gender.contentEquals("male")) {
                builder.setGender(AdRequest.GENDER_MALE);
            }
            // Register female gender
            else if (gender != null
                    && gender.contentEquals("female")) {
                builder.setGender(AdRequest.GENDER_FEMALE);
            }
        }

        return builder;
    }

    /**
     * Logs the built request's location and gender at debug level before returning it.
     */
    public static PublisherAdRequest buildPublisherAdRequest() {
        PublisherAdRequest adRequest = newPublisherAdRequestBuilder().build();

        Log.d("PublisherAdRequest params");
        Log.d("Location: " + adRequest.getLocation());
        Log.d("Gender: " + adRequest.getGender());

        return adRequest;
    }

    public static AdRequest buildAdRequest() {
        AdRequest adRequest = newAdRequestBuilder().build();

        Log.d("Ad request Params");
        Log.d("Location: " + adRequest.getLocation());
        Log.d("Gender: " + adRequest.getGender());
        Log.d("Birthday: " + adRequest.getBirthday());

        return adRequest;
    }

    /**
     * Keeps the same location and gender targeting, then adds one keyword and the AdMob network
     * extras before building.
     */
    public static AdRequest buildKeywordAdRequest(String keyword, AdMobExtras extras) {
        AdRequest adRequest
                = newAdRequestBuilder()
                .addKeyword(keyword)
                .addNetworkExtras(extras)
                .build();

        Log.d("Ad request Params");
        Log.d("Location: " + adRequest.getLocation());
        Log.d("Gender: " + adRequest.getGender());
        Log.d("Birthday: " + adRequest.getBirthday());

        return adRequest;
    }

    /**
     * Requests one live, non-test search ad for the query. It enables seller ratings, site links,
     * click-to-call and location, and sets bold titles, longer headlines, Roboto, and fixed
     * background, title and text colours.
     */
    public static DynamicHeightSearchAdRequest buildSearchAdRequest(Context context, String query) {
        DynamicHeightSearchAdRequest.Builder builder = new DynamicHeightSearchAdRequest.Builder();

        builder.setQuery(query);
        builder.setAdTest(false);
        builder.setNumber(1); // the number of search ads to display
        builder.setIsSellerRatingsEnabled(true);
        builder.setIsTitleBold(true); // set titles in the ads to be rendered
        // in bold
        builder.setIsSiteLinksEnabled(true); // enable site links in the ad
        builder.setIsClickToCallEnabled(true); // enable use of click to call
        // in the ad
        builder.setIsLocationEnabled(true);
        builder.setColorBackground("#F5F5F5"); // colors are specified in hex,
        // as strings
        builder.setColorTitleLink("#000000");
        builder.setColorText("#717171");

        builder.setFontFamily("roboto");
        builder.setLongerHeadlines(true);

        return builder.build();
    }

}
