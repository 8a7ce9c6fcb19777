/*
 * Connects a ProfileFragment to its layout. The constructor looks up four required views by id,
 * casts them and stores them in the fragment's fields. It also sends clicks on the places-added
 * layout to onPlacesAddedLayoutClick. unbind reverses all of this, and it may run only once per
 * binding.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove the click listener it set.
     */
    private View placesAddedLayout;

    @UiThread
    public ProfileFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is of another type. The
        // quoted string names the field in that error.
        target.ivProfilePicture = Utils.findRequiredViewAsType(source, R.id.ivProfilePic, "field 'ivProfilePicture'", ImageView.class);
        target.tvProfileName = Utils.findRequiredViewAsType(source, R.id.tvProfileName, "field 'tvProfileName'", TextView.class);
        target.tvProfileEmail = Utils.findRequiredViewAsType(source, R.id.tvProfileEmail, "field 'tvProfileEmail'", TextView.class);
        target.tvProfileAddedPlaceNumber = Utils.findRequiredViewAsType(source, R.id.tvProfilePlacesAddedNumber, "field 'tvProfileAddedPlaceNumber'", TextView.class);
        placesAddedLayout = Utils.findRequiredView(source, R.id.profilePlacesAddedLayout, "method 'onPlacesAddedLayoutClick'");
        // Clicks go through DebouncingOnClickListener, which forwards to onPlacesAddedLayoutClick via
        // doClick.
        placesAddedLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPlacesAddedLayoutClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws here and does not touch
        // the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivProfilePicture = null;
        target.tvProfileName = null;
        target.tvProfileEmail = null;
        target.tvProfileAddedPlaceNumber = null;

        // Clearing the listener drops its reference to the target, which otherwise stays reachable
        // from the view.
        placesAddedLayout.setOnClickListener(null);
        placesAddedLayout = null;

        this.target = null;
    }
}
