/*
 * Wraps a Description so it can pass through an Android Parcel, writing and reading its English
 * and Italian text. writeToParcel and the creator each start a fresh IdentityCollection, then call
 * the static write or read. Other wrappers call those same static methods with their own shared
 * collection, so a Description reachable twice is written once. Each record starts with an int
 * key, and read depends on consuming fields in exactly the order write emits them.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Description$$Parcelable
    implements Parcelable, ParcelWrapper<Description>
{

    /**
     * Android uses this on the receiving side, and each top-level read starts from an empty
     * identity set.
     */
    public static final DescriptionParcelCreator CREATOR = new DescriptionParcelCreator();
    private Description description;

    public Description$$Parcelable(Description description)
    {
        this.description = description;
    }

    public int describeContents()
    {
        return 0;
    }

    public Description getParcel()
    {
        return description;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(description, parcel, flags, new IdentityCollection());
    }

    public static void write(Description description, Parcel parcel, int flags, IdentityCollection identitySet)
    {
        // An instance already written is stored as a reference to its key
        int identity = identitySet.getKey(description);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            // put assigns the new key, and it is written before the fields so read can register
            // the instance under it.
            parcel.writeInt(identitySet.put(description));
            parcel.writeString(description.englishText);
            parcel.writeString(description.italianText);
            return;
        }
    }

    public static Description read(Parcel parcel, IdentityCollection identitySet)
    {
        int n = parcel.readInt();
        Description description;
        if(identitySet.containsKey(n))
        {
            if(identitySet.isReserved(n))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            description = (Description)identitySet.get(n);
        } else
        {
            // The key is reserved before any field is read, so a reference back to this half-built
            // instance hits the reserved check above instead of returning it.
            int n1 = identitySet.reserve();
            description = new Description();
            identitySet.put(n1, description);
            // The order must match write: English first, then Italian.
            description.englishText = parcel.readString();
            description.italianText = parcel.readString();
        }
        return description;
    }

    public static final class DescriptionParcelCreator
        implements android.os.Parcelable.Creator<Description$$Parcelable>
    {

        public Description$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Description$$Parcelable(Description$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Description$$Parcelable[] newArray(int size)
        {
            return new Description$$Parcelable[size];
        }
    }
}
