/*
 * Carries a Photo through an Android Parcel as an int key followed by its download URL string.
 * writeToParcel and the creator start a fresh IdentityCollection; the Event wrapper instead passes
 * its shared one, so a photo object used twice in one event is written once. For example, if the
 * thumbnail is also in the list, the second write emits only the key and read returns the same
 * object.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Photo$$Parcelable
    implements Parcelable, ParcelWrapper<Photo>
{

    /**
     * Android uses this to rebuild wrappers, each read starting from an empty identity set.
     */
    public static final PhotoParcelCreator CREATOR = new PhotoParcelCreator();
    private Photo photo;

    public Photo$$Parcelable(Photo photo)
    {
        this.photo = photo;
    }

    public int describeContents()
    {
        return 0;
    }

    public Photo getParcel()
    {
        return photo;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(photo, parcel, flags, new IdentityCollection());
    }

    public static void write(Photo photo, Parcel parcel, int flags, IdentityCollection identitySet)
    {
        // An instance already written is stored as a reference to its key
        int identity = identitySet.getKey(photo);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            // A first sighting gets a new key, written before the URL so the reader registers the
            // object under it.
            parcel.writeInt(identitySet.put(photo));
            parcel.writeString(photo.downloadUrl);
            return;
        }
    }

    public static Photo read(Parcel parcel, IdentityCollection identitySet)
    {
        int n = parcel.readInt();
        Photo photo;
        if(identitySet.containsKey(n))
        {
            if(identitySet.isReserved(n))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            photo = (Photo)identitySet.get(n);
        } else
        {
            // The key is reserved before the URL is read, matching the loop check used by the
            // other wrappers.
            int n1 = identitySet.reserve();
            photo = new Photo();
            identitySet.put(n1, photo);
            photo.downloadUrl = parcel.readString();
        }
        return photo;
    }

    public static final class PhotoParcelCreator
        implements android.os.Parcelable.Creator<Photo$$Parcelable>
    {

        public Photo$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Photo$$Parcelable(Photo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Photo$$Parcelable[] newArray(int size)
        {
            return new Photo$$Parcelable[size];
        }
    }
}
