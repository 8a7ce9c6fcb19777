/*
 * Callback reporting a clicked category with a request code and action.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

public interface ResultListener {
    void onCategoryClicked(int requestCode, String action);
}
