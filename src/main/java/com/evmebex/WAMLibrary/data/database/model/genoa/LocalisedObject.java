/*
 * Stores English and Italian versions of one text and chooses between them by locale.
 */
package com.EvmeBex.WAMLibrary.data.database.model.genoa;

import android.content.Context;

import org.parceler.Parcel;

import unnamed.LocaleHelper;

@Parcel
public class LocalisedObject
{
    String englishText, italianText;
    
    public LocalisedObject()
    {
        
    }
    
    public LocalisedObject(String englishText, String italianText)
    {
        this.englishText = englishText;
        this.italianText = italianText;
    }
    
    public String getEnglishText()
    {
        return englishText;
    }
    
    public String getItalianText()
    {
        return italianText;
    }
    
    public String getLocalisedText(Context context)
    {
        // Case-insensitive check of the first two characters: "it_IT" gives Italian; "en_GB", or a
        // name under two characters, gives English.
        return LocaleHelper.localeName(context).regionMatches(true, 0, "it", 0, 2) ? getItalianText() : getEnglishText();
    }
}
