package com.EvmeBex.WAMLibrary.hotel;

import java.util.ArrayList;

/**
 * The hotel filter options and which of them are chosen, index for index, shared by the hotels
 * list and the filter screen. The options are filled from the first search reply the filter
 * screen is opened with, the radius options by the filter screen.
 */
class FilterLists {
    static ArrayList<Integer> starRatingValues = new ArrayList<>();
    static ArrayList<Boolean> starRatingSelected = new ArrayList<>();
    static ArrayList<Integer> propertyTypeIds = new ArrayList<>();
    static ArrayList<String> propertyTypeNames = new ArrayList<>();
    static ArrayList<Boolean> propertyTypeSelected = new ArrayList<>();
    static ArrayList<Integer> facilityIds = new ArrayList<>();
    static ArrayList<String> facilityNames = new ArrayList<>();
    static ArrayList<Boolean> facilitySelected = new ArrayList<>();
    static ArrayList<Integer> themeIds = new ArrayList<>();
    static ArrayList<String> themeNames = new ArrayList<>();
    static ArrayList<Boolean> themeSelected = new ArrayList<>();
    static ArrayList<Integer> dealIds = new ArrayList<>();
    static ArrayList<String> dealNames = new ArrayList<>();
    static ArrayList<Boolean> dealSelected = new ArrayList<>();
    static ArrayList<String> radiusLabels = new ArrayList<>();
    static ArrayList<Integer> radiusValues = new ArrayList<>();
    static ArrayList<Boolean> radiusSelected = new ArrayList<>();
}
