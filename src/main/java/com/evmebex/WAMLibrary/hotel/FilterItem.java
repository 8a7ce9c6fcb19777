package com.EvmeBex.WAMLibrary.hotel;

/** One row of the filter screen's shown tab: label, chosen or not, option value, hotel count. */
class FilterItem {
    final String label;
    boolean selected;
    final Integer value;
    final Integer count;

    FilterItem(HotelFilter host, String label, Boolean selected, Integer value, Integer count) {
        this.label = label;
        this.selected = selected;
        this.value = value;
        this.count = count;
    }
}
