package com.evmebex.worldaroundmeapp.feature.preferences

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import app.EvmeBex.WorldAroundMe.R

import unnamed.CopyrightYear

/** Preference that displays a copyright text message. */
class CopyrightPreference(context: Context, attributeSet: AttributeSet?) :
  Preference(context, attributeSet) {

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)
    // This must come after super, which attaches a click listener to the row; attaching a listener
    // makes a view clickable again.
    holder.itemView.isClickable = false
    val copyrightText: TextView =
      holder.itemView.findViewById(R.id.textview_preference_copyright)
    // Fill the year into the copyright text message.
    copyrightText.text =
      context.getString(R.string.copyright_message, CopyrightYear.currentYear())
  }
}
