/*
 * Moves a Name through an Android Parcel as a key followed by its English and Italian strings. The
 * instance methods open a fresh IdentityCollection and delegate to the static write and read; the
 * Event wrapper calls those static methods with its shared collection. A key already known on
 * either side stands for an existing instance instead of a new record, and the string order in
 * read must follow write.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Name$$Parcelable
    implements Parcelable, ParcelWrapper<Name>
{

    /**
     * The receiving side builds wrappers through this, each read with a fresh identity set.
     */
    public static final NameParcelCreator CREATOR = new NameParcelCreator();
    private Name name;

    public Name$$Parcelable(Name name)
    {
        this.name = name;
    }

    public int describeContents()
    {
        return 0;
    }

    public Name getParcel()
    {
        return name;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(name, parcel, flags, new IdentityCollection());
    }

    public static void write(Name name, Parcel parcel, int flags, IdentityCollection identitySet)
    {
        // An instance already written is stored as a reference to its key
        int identity = identitySet.getKey(name);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            // Registers the name and writes its new key ahead of the two strings.
            parcel.writeInt(identitySet.put(name));
            parcel.writeString(name.englishText);
            parcel.writeString(name.italianText);
            return;
        }
    }

    public static Name read(Parcel parcel, IdentityCollection identitySet)
    {
        int n = parcel.readInt();
        Name name;
        if(identitySet.containsKey(n))
        {
            if(identitySet.isReserved(n))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            name = (Name)identitySet.get(n);
        } else
        {
            // Reserving first lets a loop back to this unfinished name be detected by the reserved
            // check.
            int n1 = identitySet.reserve();
            name = new Name();
            identitySet.put(n1, name);
            name.englishText = parcel.readString();
            name.italianText = parcel.readString();
        }
        return name;
    }

    public static final class NameParcelCreator
        implements android.os.Parcelable.Creator<Name$$Parcelable>
    {

        public Name$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Name$$Parcelable(Name$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Name$$Parcelable[] newArray(int size)
        {
            return new Name$$Parcelable[size];
        }
    }
}
