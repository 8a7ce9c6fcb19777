/*
 * Puts a PriceInfo through an Android Parcel as an int key plus its English and Italian strings.
 * writeToParcel and the creator begin with a new IdentityCollection and hand off to the static
 * write and read, which the Event wrapper calls with its own shared collection. A key already
 * present means the instance was handled earlier and is reused rather than rebuilt, and read takes
 * the two strings in the same order write puts them.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PriceInfo$$Parcelable
    implements Parcelable, ParcelWrapper<PriceInfo>
{

    /**
     * The receiving side builds wrappers through this, reading with an empty identity set each
     * time.
     */
    public static final PriceInfoParcelCreator CREATOR = new PriceInfoParcelCreator();
    private PriceInfo priceInfo;

    public PriceInfo$$Parcelable(PriceInfo priceInfo)
    {
        this.priceInfo = priceInfo;
    }

    public int describeContents()
    {
        return 0;
    }

    public PriceInfo getParcel()
    {
        return priceInfo;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(priceInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(PriceInfo priceInfo, Parcel parcel, int flags, IdentityCollection identitySet)
    {
        // An instance already written is stored as a reference to its key
        int identity = identitySet.getKey(priceInfo);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            // Registers the object and writes its fresh key, then the English and Italian strings
            // in that order.
            parcel.writeInt(identitySet.put(priceInfo));
            parcel.writeString(priceInfo.englishText);
            parcel.writeString(priceInfo.italianText);
            return;
        }
    }

    public static PriceInfo read(Parcel parcel, IdentityCollection identitySet)
    {
        int n = parcel.readInt();
        PriceInfo priceinfo;
        if(identitySet.containsKey(n))
        {
            if(identitySet.isReserved(n))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            priceinfo = (PriceInfo)identitySet.get(n);
        } else
        {
            // The slot is reserved before reading so a reference back to this unfinished object
            // triggers the loop exception.
            int n1 = identitySet.reserve();
            priceinfo = new PriceInfo();
            identitySet.put(n1, priceinfo);
            priceinfo.englishText = parcel.readString();
            priceinfo.italianText = parcel.readString();
        }
        return priceinfo;
    }

    public static final class PriceInfoParcelCreator
        implements android.os.Parcelable.Creator<PriceInfo$$Parcelable>
    {

        public PriceInfo$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PriceInfo$$Parcelable(PriceInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public PriceInfo$$Parcelable[] newArray(int size)
        {
            return new PriceInfo$$Parcelable[size];
        }
    }
}
