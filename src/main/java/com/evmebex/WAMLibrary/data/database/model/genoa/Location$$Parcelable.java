package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a Location for parcelling. write and read must keep the same field order.
 */
public class Location$$Parcelable
    implements Parcelable, ParcelWrapper<Location>
{

    public static final LocationParcelCreator CREATOR = new LocationParcelCreator();
    private Location location;

    public Location$$Parcelable(Location location)
    {
        this.location = location;
    }

    public int describeContents()
    {
        return 0;
    }

    public Location getParcel()
    {
        return location;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // A fresh identity collection per top-level write means sharing is only tracked within
        // this one parcel.
        write(location, parcel, flags, new IdentityCollection());
    }

    public static void write(Location location, Parcel parcel, int flags, IdentityCollection identitySet)
    {
        // An instance already written is stored as a reference to its key
        int identity = identitySet.getKey(location);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            // For a new instance, its key comes first, then latitude and longitude in the order
            // read expects.
            parcel.writeInt(identitySet.put(location));
            parcel.writeDouble(location.latitude);
            parcel.writeDouble(location.longitude);
            return;
        }
    }

    public static Location read(Parcel parcel, IdentityCollection identitySet)
    {
        int n = parcel.readInt();
        Location location;
        if(identitySet.containsKey(n))
        {
            // The key is known but its object is still being built, so the parcel refers back into
            // itself.
            if(identitySet.isReserved(n))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            location = (Location)identitySet.get(n);
        } else
        {
            // The key is bound before the coordinates are read, so a repeated Location in one
            // parcel comes back as one shared instance.
            int n1 = identitySet.reserve();
            location = new Location();
            identitySet.put(n1, location);
            location.latitude = parcel.readDouble();
            location.longitude = parcel.readDouble();
        }
        return location;
    }

    public static final class LocationParcelCreator
        implements android.os.Parcelable.Creator<Location$$Parcelable>
    {

        public Location$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Location$$Parcelable(Location$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Location$$Parcelable[] newArray(int size)
        {
            return new Location$$Parcelable[size];
        }
    }
}
