/*
 * Wraps a plain LocalisedObject for Android Parcel transfer, writing and reading its English and
 * Italian strings. writeToParcel and the creator open a fresh IdentityCollection, then use the
 * static write and read, which other code can call with a shared collection to keep repeated
 * instances as single records. read always constructs a LocalisedObject itself, so the concrete
 * subclass of an object written here is not carried; Description, Name and PriceInfo have their
 * own wrappers.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LocalisedObject$$Parcelable
    implements Parcelable, ParcelWrapper<LocalisedObject>
{

    /**
     * Android uses this to rebuild the wrapper, starting each read with an empty identity set.
     */
    public static final LocalisedObjectParcelCreator CREATOR = new LocalisedObjectParcelCreator();
    private LocalisedObject localisedObject;

    public LocalisedObject$$Parcelable(LocalisedObject localisedObject)
    {
        this.localisedObject = localisedObject;
    }

    public int describeContents()
    {
        return 0;
    }

    public LocalisedObject getParcel()
    {
        return localisedObject;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(localisedObject, parcel, flags, new IdentityCollection());
    }

    public static void write(LocalisedObject localisedObject, Parcel parcel, int flags, IdentityCollection identitySet)
    {
        // An instance already written is stored as a reference to its key
        int identity = identitySet.getKey(localisedObject);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            // The key from put precedes the text so the reader can register the new object under
            // the same number.
            parcel.writeInt(identitySet.put(localisedObject));
            parcel.writeString(localisedObject.englishText);
            parcel.writeString(localisedObject.italianText);
            return;
        }
    }

    public static LocalisedObject read(Parcel parcel, IdentityCollection identitySet)
    {
        int n = parcel.readInt();
        LocalisedObject localisedobject;
        if(identitySet.containsKey(n))
        {
            if(identitySet.isReserved(n))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            localisedobject = (LocalisedObject)identitySet.get(n);
        } else
        {
            // The key is reserved before the strings are read; a key seen again while it is still
            // reserved means a loop and throws.
            int n1 = identitySet.reserve();
            localisedobject = new LocalisedObject();
            identitySet.put(n1, localisedobject);
            // The order must match write: English first, then Italian.
            localisedobject.englishText = parcel.readString();
            localisedobject.italianText = parcel.readString();
        }
        return localisedobject;
    }

    public static final class LocalisedObjectParcelCreator
        implements android.os.Parcelable.Creator<LocalisedObject$$Parcelable>
    {

        public LocalisedObject$$Parcelable createFromParcel(Parcel parcel)
        {
            return new LocalisedObject$$Parcelable(LocalisedObject$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public LocalisedObject$$Parcelable[] newArray(int size)
        {
            return new LocalisedObject$$Parcelable[size];
        }
    }
}
