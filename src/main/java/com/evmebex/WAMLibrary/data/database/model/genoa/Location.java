package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import org.parceler.Parcel;

/**
 * Where an event takes place, in degrees.
 */
@Parcel
public class Location
{
    double latitude;
    double longitude;

    public Location()
    {

    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
