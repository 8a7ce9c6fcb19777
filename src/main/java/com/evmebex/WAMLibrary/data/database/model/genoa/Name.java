/*
 * Localised name with English and Italian text; the parcel annotation pairs it with its Parcel
 * wrapper.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import org.parceler.Parcel;

@Parcel
public class Name extends LocalisedObject
{
    public Name()
    {
    
    }
    
    public Name(String englishText, String italianText)
    {
        super(englishText, italianText);
    }
}
