/*
 * Resolves an event category key through a chain of exact, case-sensitive string comparisons.
 * Every method checks the same nine keys in the same order. The index method returns the key's
 * position in that order, and the three drawable methods return the matching white, grey or
 * map-marker resource. A key recognised by one method is therefore recognised by all four.
 */
package unnamed;

import android.support.annotation.DrawableRes;

import app.EvmeBex.WorldAroundMe.R;

/**
 * Maps event category keys to their index and to the drawable resources used for each category.
 */
public class IconResources {

    /**
     * Example: music is checked seventh and yields 6. An unknown key, such as Music with a capital
     * M, yields -1, which callers indexing an array need to check for first.
     */
    public static int getCategoryIndex(String category) {
        // A null category throws NullPointerException here because contentEquals is called on it;
        // the same holds for every method in this class.
        if (category.contentEquals("art_exhibition"))
            return 0;
        else if (category.contentEquals("congress"))
            return 1;
        else if (category.contentEquals("entertainment"))
            return 2;
        else if (category.contentEquals("faire_exhibition"))
            return 3;
        else if (category.contentEquals("kids_event"))
            return 4;
        else if (category.contentEquals("live_genoa"))
            return 5;
        else if (category.contentEquals("music"))
            return 6;
        else if (category.contentEquals("sports_event"))
            return 7;
        else if (category.contentEquals("theatre"))
            return 8;
        else
            return -1;
    }

    /**
     * Unknown keys return 0. Android never assigns 0 as a resource ID, so it marks the absence of
     * an icon.
     */
    @DrawableRes
    public static int getWhiteIconRes(String category) {
        if (category.contentEquals("art_exhibition"))
            return R.drawable.ic_events_category_art_white;
        else if (category.contentEquals("congress"))
            return R.drawable.ic_events_category_congress_white;
        else if (category.contentEquals("entertainment"))
            return R.drawable.ic_events_category_entertainment_white;
        else if (category.contentEquals("faire_exhibition"))
            return R.drawable.ic_events_category_faire_white;
        else if (category.contentEquals("kids_event"))
            return R.drawable.ic_events_category_kids_white;
        else if (category.contentEquals("live_genoa"))
            return R.drawable.ic_events_category_live_genoa_white;
        else if (category.contentEquals("music"))
            return R.drawable.ic_events_category_music_white;
        else if (category.contentEquals("sports_event"))
            return R.drawable.ic_events_category_sports_white;
        else if (category.contentEquals("theatre"))
            return R.drawable.ic_events_category_theatre_white;
        else
            return 0;
    }

    /**
     * Same keys, order and 0 fallback as getWhiteIconRes, resolving to the grey variant of each
     * icon.
     */
    @DrawableRes
    public static int getGreyIconRes(String category) {
        if (category.contentEquals("art_exhibition"))
            return R.drawable.ic_events_category_art_grey;
        else if (category.contentEquals("congress"))
            return R.drawable.ic_events_category_congress_grey;
        else if (category.contentEquals("entertainment"))
            return R.drawable.ic_events_category_entertainment_grey;
        else if (category.contentEquals("faire_exhibition"))
            return R.drawable.ic_events_category_faire_grey;
        else if (category.contentEquals("kids_event"))
            return R.drawable.ic_events_category_kids_grey;
        else if (category.contentEquals("live_genoa"))
            return R.drawable.ic_events_category_live_genoa_grey;
        else if (category.contentEquals("music"))
            return R.drawable.ic_events_category_music_grey;
        else if (category.contentEquals("sports_event"))
            return R.drawable.ic_events_category_sports_grey;
        else if (category.contentEquals("theatre"))
            return R.drawable.ic_events_category_theatre_grey;
        else
            return 0;
    }

    /**
     * Returns each key's map marker drawable, or 0 for unknown keys. A new category needs a branch
     * here and in the other three methods to keep them aligned.
     */
    @DrawableRes
    public static int getMarkerIconRes(String category) {
        if (category.contentEquals("art_exhibition"))
            return R.drawable.ic_map_marker_art;
        else if (category.contentEquals("congress"))
            return R.drawable.ic_map_marker_congress;
        else if (category.contentEquals("entertainment"))
            return R.drawable.ic_map_marker_entertainment;
        else if (category.contentEquals("faire_exhibition"))
            return R.drawable.ic_map_marker_faire;
        else if (category.contentEquals("kids_event"))
            return R.drawable.ic_map_marker_kids;
        else if (category.contentEquals("live_genoa"))
            return R.drawable.ic_map_marker_live_genoa;
        else if (category.contentEquals("music"))
            return R.drawable.ic_map_marker_music;
        else if (category.contentEquals("sports_event"))
            return R.drawable.ic_map_marker_sports;
        else if (category.contentEquals("theatre"))
            return R.drawable.ic_map_marker_theatre;
        else
            return 0;
    }
}
