/*
 * Connects a PlaceDetailsInfoFragment to the views of its inflated layout. The constructor looks
 * up each view by resource ID in source and stores it in the matching fragment field. unbind later
 * sets the same fields back to null. The calls must come in that order and unbind may run only
 * once, because a second call finds target already cleared and throws.
 */
package com.evmebex.worldaroundmeapp.feature.placedetails.presentation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;

import unnamed.ViewLookup;

public class PlaceDetailsInfoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it becomes null in unbind, which is how a repeated unbind is detected.
   */
  private PlaceDetailsInfoFragment target;

  /**
   * Only view references are stored, in field order; no click or other listeners are attached
   * here.
   */
  public PlaceDetailsInfoFragment_ViewBinding(PlaceDetailsInfoFragment target, View source) {
    this.target = target;

    // Each lookup receives the source view, the resource ID, a text naming the field and the
    // expected class, and its result is assigned straight to the fragment field of that type.
    target.descriptionCard = ViewLookup.findRequiredViewAsType(source, R.id.include1, "field 'descriptionCard'", RelativeLayout.class);
    target.mPlaceNameTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsName, "field 'mPlaceNameTextView'", TextView.class);
    target.mPhoneNumberTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsPhone, "field 'mPhoneNumberTextView'", TextView.class);
    target.mAddressTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsAddress, "field 'mAddressTextView'", TextView.class);
    target.mTypesTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsTypes, "field 'mTypesTextView'", TextView.class);
    target.mRatingTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsRating, "field 'mRatingTextView'", TextView.class);
    target.poweredByGoogle = ViewLookup.findRequiredViewAsType(source, R.id.poweredbygoogleDescription, "field 'poweredByGoogle'", ImageView.class);
    target.mProgressBar = ViewLookup.findRequiredViewAsType(source, R.id.description_progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.fourSquareInfo = ViewLookup.findRequiredViewAsType(source, R.id.include3, "field 'fourSquareInfo'", LinearLayout.class);
    target.fourSquareInfoTitle = ViewLookup.findRequiredViewAsType(source, R.id.descriptionFoursquareInfoTitle, "field 'fourSquareInfoTitle'", TextView.class);
    target.mPriceTierTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsPriceTier, "field 'mPriceTierTextView'", TextView.class);
    target.mWifiTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsWifi, "field 'mWifiTextView'", TextView.class);
    target.mCreditTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsCreditCard, "field 'mCreditTextView'", TextView.class);
    target.mOutdoorSeatingTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsOutdoorSeating, "field 'mOutdoorSeatingTextView'", TextView.class);
    target.mReservationsTextView = ViewLookup.findRequiredViewAsType(source, R.id.placeDetailsReservations, "field 'mReservationsTextView'", TextView.class);
    target.mPriceTierLayout = ViewLookup.findRequiredViewAsType(source, R.id.relativePriceTier, "field 'mPriceTierLayout'", RelativeLayout.class);
    target.mWifiLayout = ViewLookup.findRequiredViewAsType(source, R.id.relativeWifi, "field 'mWifiLayout'", RelativeLayout.class);
    target.mCreditCardLayout = ViewLookup.findRequiredViewAsType(source, R.id.relativeCreditCard, "field 'mCreditCardLayout'", RelativeLayout.class);
    target.mOutdoorSeatingLayout = ViewLookup.findRequiredViewAsType(source, R.id.relativeOutdoorSeating, "field 'mOutdoorSeatingLayout'", RelativeLayout.class);
    target.mReservarionsLayout = ViewLookup.findRequiredViewAsType(source, R.id.relativeReservations, "field 'mReservarionsLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Copying to a local and clearing this.target before touching the fields makes any later
    // unbind fail the null check.
    PlaceDetailsInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field set in the constructor stops the fragment from holding views after
    // unbinding; this list must stay in step with the constructor whenever a binding is added or
    // removed.
    target.descriptionCard = null;
    target.mPlaceNameTextView = null;
    target.mPhoneNumberTextView = null;
    target.mAddressTextView = null;
    target.mTypesTextView = null;
    target.mRatingTextView = null;
    target.poweredByGoogle = null;
    target.mProgressBar = null;
    target.fourSquareInfo = null;
    target.fourSquareInfoTitle = null;
    target.mPriceTierTextView = null;
    target.mWifiTextView = null;
    target.mCreditTextView = null;
    target.mOutdoorSeatingTextView = null;
    target.mReservationsTextView = null;
    target.mPriceTierLayout = null;
    target.mWifiLayout = null;
    target.mCreditCardLayout = null;
    target.mOutdoorSeatingLayout = null;
    target.mReservarionsLayout = null;
  }
}
