/*
 * Binds one heritage place into a row of a RecyclerView list whose layout uses event-list view
 * IDs. The constructor binds the views once, and the adapter calls bind for each place shown.
 * Because rows are reused, bind resets every view's text, image, visibility and click target each
 * time.
 */
package com.evmebex.worldaroundmeapp.feature.heritage.presentation

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.EvmeBex.WorldAroundMe.R

import butterknife.BindView
import butterknife.ButterKnife

import com.squareup.picasso.Picasso

import unnamed.CategoryIconProvider
import unnamed.RoundedCornersTransformation

class HeritagePlacesListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  @BindView(R.id.header_title_events_list) lateinit var eventName: TextView

  @BindView(R.id.category_events_list) lateinit var eventCategory: TextView

  @BindView(R.id.distance_events_list) lateinit var eventDistance: TextView

  @BindView(R.id.time_events_list) lateinit var eventTimes: TextView

  @BindView(R.id.place_events_list) lateinit var eventPlace: TextView

  @BindView(R.id.price_events_list) lateinit var eventPrice: TextView

  @BindView(R.id.header_image_events_list) lateinit var eventImageView: ImageView

  @BindView(R.id.accessibility_icon_events_list) lateinit var accessibilityIcon: ImageView

  /**
   * Binding must run before bind(), or reading any lateinit view throws
   * UninitializedPropertyAccessException.
   */
  init {
    ButterKnife.bind(this, itemView)
  }

  fun bind(heritagePlace: HeritagePlace, onItemClickListener: HeritagePlacesListAdapter.OnItemClickListener) {
    val picasso = Picasso.get()
    picasso.n(true)
    Picasso.get()
      .k(heritagePlace.imageUrl)
      .j(R.drawable.events_image_placeholder)
      .l(
        RoundedCornersTransformation(
          12,
          0,
          RoundedCornersTransformation.CornerType.TOP
        )
      )
      .d()
      .a()
      .into(eventImageView)

    // This row type never shows times, so the view is always hidden.
    eventTimes.visibility = View.GONE
    eventName.text = heritagePlace.name
    eventCategory.text = heritagePlace.category
    val resource = CategoryIconProvider.iconFor(heritagePlace.category)
    // Only the start-side drawable is set; a zero for any other side leaves that side without an
    // icon.
    eventCategory.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0)
    eventPlace.text = heritagePlace.place
    eventPrice.text = heritagePlace.price
    eventDistance.text = heritagePlace.distance
    if (heritagePlace.isAccessible) {
      accessibilityIcon.visibility = View.VISIBLE
    } else {
      accessibilityIcon.visibility = View.GONE
    }
    // The listener is replaced on each bind so a reused row reports its current place, not the one
    // it showed before.
    itemView.setOnClickListener { onItemClickListener.onItemClick(heritagePlace) }
  }
}
