/*
 * A plain coordinate holder: Location$$Parcelable builds one with the no-argument constructor and
 * sets the package-private fields directly, latitude before longitude.
 */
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

    public Location(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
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
