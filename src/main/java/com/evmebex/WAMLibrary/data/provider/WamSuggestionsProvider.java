/*
 * Supplies recent search suggestions for the full build by configuring the platform suggestions
 * provider with this authority and query-only storage.
 */
package com.EvmeBex.WAMLibrary.data.provider;

import android.content.SearchRecentSuggestionsProvider;

public class WamSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public static String AUTHORITY =
            "com.EvmeBex.WorldAroundMe.WamSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public WamSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
