/*
 * Holds one event's localised name, description and price info, its photos, location, contact
 * details, start and end times, price and category string. Most getters return fields as stored,
 * and a few build display text from a Context: the category through string resources, the time
 * range through DateFormatter, and the price as a free label or an amount with a currency sign.
 * Nested constant classes hold the category keys matched against the category field and parallel
 * integer indices. A comparator orders events by start time.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.content.Context;

import app.EvmeBex.WorldAroundMe.R;

import java.util.ArrayList;
import java.util.Comparator;

import org.parceler.Parcel;

import unnamed.DateFormatter;

@Parcel
public class Event
{
    /**
     * Compared against the CategoryKey strings in getLocalisedCategory; any other value gives no
     * localised name.
     */
    String category;
    Name name;
    Description description;
    /**
     * May be null; getPrimaryPhoto and the parcel wrapper both handle a null list.
     */
    ArrayList<Photo> photos;
    /**
     * The full constructor does not assign it, so after that constructor it is null.
     */
    Photo thumbnailPhoto;
    Location location;
    String address;
    String phoneNumber;
    /**
     * Compared numerically by COMPARE_BY_START_TIME and passed with endTime to DateFormatter.
     */
    long startTime;
    long endTime;
    /**
     * A whole amount; 0 is shown as the free label by getPriceWithCurrency.
     */
    long price;
    PriceInfo priceInfo;
    boolean wheelchairAccess;
    String website;
    boolean published;
    
    public static class CategoryKey
    {
        public static final String ART_EXHIBITION = "art_exhibition";
        public static final String CONGRESS = "congress";
        public static final String ENTERTAINMENT = "entertainment";
        public static final String FAIRE_EXHIBITION = "faire_exhibition";
        public static final String KIDS_EVENT = "kids_event";
        public static final String LIVE_GENOA = "live_genoa";
        public static final String MUSIC = "music";
        public static final String SPORTS_EVENT = "sports_event";
        public static final String THEATRE = "theatre";
    }
    
    /**
     * Indices 0 to 8 follow the same order as the CategoryKey constants, one index per key.
     */
    public static class CategoryIndex
    {
        public static final int ART_EXHIBITION = 0;
        public static final int CONGRESS = 1;
        public static final int ENTERTAINMENT = 2;
        public static final int FAIRE_EXHIBITION = 3;
        public static final int KIDS_EVENT = 4;
        public static final int LIVE_GENOA = 5;
        public static final int MUSIC = 6;
        public static final int SPORTS_EVENT = 7;
        public static final int THEATRE = 8;
    }
    
    public static class FieldNames
    {
        /**
         * Equals the name of the endTime field.
         */
        public static final String END_TIME = "endTime";
    }
    
    /**
     * Sorts ascending by startTime, comparing instead of subtracting so a large long difference
     * can't overflow an int result. For example, startTimes 100 and 200 give -1, so the earlier
     * event comes first, and equal times give 0.
     */
    public static Comparator<Event> COMPARE_BY_START_TIME = new Comparator<Event>()
    {
        @Override
        public int compare(final Event lhs, final Event rhs)
        {
            return (lhs.startTime > rhs.startTime) ? 1 : (lhs.startTime < rhs.startTime) ? -1 : 0;
        }
    };
    
    public Event()
    {
        
    }
    
    /**
     * There is no thumbnail parameter, so thumbnailPhoto stays null.
     */
    public Event(Name name, Description description, ArrayList<Photo> photos, String category, Location location,
            String address, String phoneNumber, String website, long startTime, long endTime, long price,
            PriceInfo priceInfo, boolean wheelchairAccess, boolean published)
    {
        this.name = name;
        this.description = description;
        this.photos = photos;
        this.category = category;
        this.location = location;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.website = website;
        this.startTime = startTime;
        this.endTime = endTime;
        this.price = price;
        this.priceInfo = priceInfo;
        this.wheelchairAccess = wheelchairAccess;
        this.published = published;
    }
    
    public Name getName()
    {
        return name;
    }
    
    public Description getDescription()
    {
        return description;
    }
    
    public ArrayList<Photo> getPhotos()
    {
        return photos;
    }
    
    /**
     * Null when the list is null or empty; otherwise the first photo.
     */
    public Photo getPrimaryPhoto()
    {
        return photos != null && !photos.isEmpty() ? photos.get(0) : null;
    }
    
    public Photo getThumbnailPhoto()
    {
        return thumbnailPhoto;
    }
    
    public String getCategory()
    {
        return category;
    }
    
    /**
     * Each known key maps to one string resource, and a category matching none of them returns
     * null. contentEquals compares characters exactly, so "Music" would not match "music".
     */
    public String getLocalisedCategory(Context context)
    {
        String localisedCategoryName = null;
        
        if (category.contentEquals(CategoryKey.ART_EXHIBITION))
            localisedCategoryName = context.getResources().getString(R.string.events_category_art_exhibition);
        else if (category.contentEquals(CategoryKey.CONGRESS))
            localisedCategoryName = context.getResources().getString(R.string.events_category_congress);
        else if (category.contentEquals(CategoryKey.ENTERTAINMENT))
            localisedCategoryName = context.getResources().getString(R.string.events_category_entertainment);
        else if (category.contentEquals(CategoryKey.FAIRE_EXHIBITION))
            localisedCategoryName = context.getResources().getString(R.string.events_category_faire_exhibition);
        else if (category.contentEquals(CategoryKey.KIDS_EVENT))
            localisedCategoryName = context.getResources().getString(R.string.events_category_kids_event);
        else if (category.contentEquals(CategoryKey.LIVE_GENOA))
            localisedCategoryName = context.getResources().getString(R.string.events_category_live_genoa);
        else if (category.contentEquals(CategoryKey.MUSIC))
            localisedCategoryName = context.getResources().getString(R.string.events_category_music);
        else if (category.contentEquals(CategoryKey.SPORTS_EVENT))
            localisedCategoryName = context.getResources().getString(R.string.events_category_sports_event);
        else if (category.contentEquals(CategoryKey.THEATRE))
            localisedCategoryName = context.getResources().getString(R.string.events_category_theatre);
        
        return localisedCategoryName;
    }
    
    public Location getLocation()
    {
        return location;
    }
    
    public String getAddress()
    {
        return address;
    }
    
    public String getPhoneNumber()
    {
        return phoneNumber;
    }
    
    public String getWebsite()
    {
        return website;
    }
    
    public long getStartTime()
    {
        return startTime;
    }
    
    public long getEndTime()
    {
        return endTime;
    }
    
    /**
     * Both overloads pass the start and then the end time; this one also passes the Context to
     * formatEventTimeRange.
     */
    public String getEventTimes(Context context)
    {
        return DateFormatter.formatEventTimeRange(context, getStartTime(), getEndTime());
    }
    
    public String getEventTimes()
    {
        return DateFormatter.formatDateRange(getStartTime(), getEndTime());
    }
    
    public long getPrice()
    {
        return price;
    }
    
    public String getPriceWithCurrency(Context context)
    {
        // A price of 0 gives the free resource string; 15 gives "€15", because %s prints the long
        // as its decimal digits.
        return getPrice() == 0 ? context.getString(R.string.free) : String.format("€%s", getPrice());
    }
    
    public PriceInfo getPriceInfo()
    {
        return priceInfo;
    }
    
    public boolean isWheelchairAccess()
    {
        return wheelchairAccess;
    }
    
    public boolean isPublished()
    {
        return published;
    }
}
