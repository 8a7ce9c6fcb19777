/*
 * English and Italian price-information text, a LocalisedObject subclass annotated for Parcel
 * transfer.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import org.parceler.Parcel;

@Parcel
public class PriceInfo extends LocalisedObject
{
    public PriceInfo()
    {
    
    }
    
    public PriceInfo(String englishText, String italianText)
    {
        super(englishText, italianText);
    }
}
