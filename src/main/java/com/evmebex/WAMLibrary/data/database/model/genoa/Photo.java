/*
 * Photo reference holding only a download URL string, annotated for Parcel transfer through its
 * wrapper.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import org.parceler.Parcel;

@Parcel
public class Photo
{
    String downloadUrl;

    public Photo()
    {

    }

    public Photo(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }
}
