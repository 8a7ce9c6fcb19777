/*
 * Serialises an Event into an Android Parcel and rebuilds it field by field. Nested description,
 * photo, price-info, name and location objects go through their own wrappers' static write and
 * read, all sharing one IdentityCollection. Because the collection is shared, an object reachable
 * twice, such as one Photo used both in the list and as the thumbnail, is written once and read
 * back as the same instance. read must consume values in exactly the order write emits them, so
 * adding or moving a field means changing both methods together.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Event$$Parcelable
    implements Parcelable, ParcelWrapper<Event>
{

    /**
     * Android uses this on the receiving side, and each top-level read gets a fresh identity set.
     */
    public static final EventParcelCreator CREATOR = new EventParcelCreator();
    private Event event;

    public Event$$Parcelable(Event event)
    {
        this.event = event;
    }

    public int describeContents()
    {
        return 0;
    }

    public Event getParcel()
    {
        return event;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // A fresh identity set for each top-level write, so keys start over in every parcel.
        write(event, parcel, flags, new IdentityCollection());
    }

    public static void write(Event event, Parcel parcel, int flags, IdentityCollection identitySet)
    {
        // An instance already written is stored as a reference to its key
        int identity = identitySet.getKey(event);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            parcel.writeInt(identitySet.put(event));
            parcel.writeString(event.website);
            parcel.writeString(event.address);
            Description$$Parcelable.write(event.description, parcel, flags, identitySet);
            // Booleans travel as ints, 1 for true and 0 for false, and read compares against 1.
            parcel.writeInt(event.published ? 1 : 0);
            // A null list is marked by a count of -1 so read can tell it apart from an empty list,
            // which writes 0.
            if(event.photos == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(event.photos.size());
                java.util.ArrayList arraylist = event.photos;
                java.util.Iterator iterator = arraylist.iterator();
                // Each photo goes through Photo$$Parcelable.write, so a photo already written
                // earlier in this parcel is emitted as just its key.
                while(iterator.hasNext()) 
                    Photo$$Parcelable.write((Photo)iterator.next(), parcel, flags, identitySet);
            }
            PriceInfo$$Parcelable.write(event.priceInfo, parcel, flags, identitySet);
            parcel.writeString(event.phoneNumber);
            Photo$$Parcelable.write(event.thumbnailPhoto, parcel, flags, identitySet);
            parcel.writeLong(event.price);
            parcel.writeInt(event.wheelchairAccess ? 1 : 0);
            Name$$Parcelable.write(event.name, parcel, flags, identitySet);
            Location$$Parcelable.write(event.location, parcel, flags, identitySet);
            parcel.writeLong(event.startTime);
            parcel.writeLong(event.endTime);
            parcel.writeString(event.category);
            return;
        }
    }

    public static Event read(Parcel parcel, IdentityCollection identitySet)
    {
        int n = parcel.readInt();
        Event event;
        if(identitySet.containsKey(n))
        {
            if(identitySet.isReserved(n))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            event = (Event)identitySet.get(n);
        } else
        {
            // The key is reserved before nested objects are read, so a nested reference back to
            // this event raises the loop exception rather than handing out an unfilled instance.
            int n1 = identitySet.reserve();
            event = new Event();
            identitySet.put(n1, event);
            event.website = parcel.readString();
            event.address = parcel.readString();
            event.description = Description$$Parcelable.read(parcel, identitySet);
            boolean flag;
            // Any value other than 1 reads as false.
            if(parcel.readInt() == 1)
                flag = true;
            else
                flag = false;
            event.published = flag;
            int i = parcel.readInt();
            java.util.ArrayList arraylist;
            // A negative count restores null: -1 from write gives null, 0 gives an empty list, and
            // 3 means three photo records follow.
            if(i < 0)
                arraylist = null;
            else
            {
                arraylist = new ArrayList(i);
                for(int j = 0; j < i; j++)
                    arraylist.add((Photo)Photo$$Parcelable.read(parcel, identitySet));

            }
            event.photos = arraylist;
            event.priceInfo = PriceInfo$$Parcelable.read(parcel, identitySet);
            event.phoneNumber = parcel.readString();
            // The thumbnail is read after the list, so if it was the same instance as a list
            // photo, the parcel holds only its key and this returns that same object.
            event.thumbnailPhoto = Photo$$Parcelable.read(parcel, identitySet);
            event.price = parcel.readLong();
            boolean flag1;
            if(parcel.readInt() == 1)
                flag1 = true;
            else
                flag1 = false;
            event.wheelchairAccess = flag1;
            event.name = Name$$Parcelable.read(parcel, identitySet);
            event.location = Location$$Parcelable.read(parcel, identitySet);
            event.startTime = parcel.readLong();
            event.endTime = parcel.readLong();
            event.category = parcel.readString();
        }
        return event;
    }

    public static final class EventParcelCreator
        implements android.os.Parcelable.Creator<Event$$Parcelable>
    {

        public Event$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Event$$Parcelable(Event$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Event$$Parcelable[] newArray(int size)
        {
            return new Event$$Parcelable[size];
        }
    }
}
