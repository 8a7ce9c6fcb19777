/*
 * English and Italian description text; the parcel annotation lets its wrapper pass it through an
 * Android Parcel.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import org.parceler.Parcel;

@Parcel
public class Description extends LocalisedObject
{
    public Description()
    {
        
    }
    
    public Description(String englishText, String italianText)
    {
        super(englishText, italianText);
    }
}
