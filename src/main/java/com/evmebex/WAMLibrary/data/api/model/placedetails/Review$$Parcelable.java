/*
 * Moves a Review through an Android Parcel: writeToParcel starts write with a new identity
 * collection, and CREATOR rebuilds the Review through read with another. Each Review goes out as
 * an integer key. Only its first appearance also carries author name, text and time, and read must
 * take them in that same order.
 */
package com.EvmeBex.WAMLibrary.data.api.model.placedetails;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a Review for parcelling, in the form Parceler generates. write and read keep the same
 * field order.
 */
public class Review$$Parcelable
    implements Parcelable, ParcelWrapper<Review>
{

    public static final ReviewParcelCreator CREATOR = new ReviewParcelCreator();
    private Review review;

    public Review$$Parcelable(Review review)
    {
        this.review = review;
    }

    public int describeContents()
    {
        return 0;
    }

    public Review getParcel()
    {
        return review;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(review, parcel, flags, new IdentityCollection());
    }

    public static void write(Review review, Parcel parcel, int flags, IdentityCollection identitySet)
    {
        // getKey gives -1 for a Review not yet written; a repeat is sent as its key alone.
        int identity = identitySet.getKey(review);
        if(identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            // put assigns the key, which goes before the fields so read can bind it before reading
            // them.
            parcel.writeInt(identitySet.put(review));
            parcel.writeString(review.authorName);
            parcel.writeString(review.text);
            parcel.writeLong(review.time);
        }
    }

    public static Review read(Parcel parcel, IdentityCollection identitySet)
    {
        int n = parcel.readInt();
        Review review;
        if(identitySet.containsKey(n))
        {
            // A key that is reserved but not yet filled means the parcel refers back to a Review
            // still being read.
            if(identitySet.isReserved(n))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            review = (Review)identitySet.get(n);
        } else
        {
            // The key is bound to the new Review before its fields are read, so later references
            // to the same key resolve to this one instance.
            int n1 = identitySet.reserve();
            review = new Review();
            identitySet.put(n1, review);
            review.authorName = parcel.readString();
            review.text = parcel.readString();
            review.time = parcel.readLong();
        }
        return review;
    }

    public static final class ReviewParcelCreator
        implements android.os.Parcelable.Creator<Review$$Parcelable>
    {

        public Review$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Review$$Parcelable(Review$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Review$$Parcelable[] newArray(int size)
        {
            return new Review$$Parcelable[size];
        }
    }
}
