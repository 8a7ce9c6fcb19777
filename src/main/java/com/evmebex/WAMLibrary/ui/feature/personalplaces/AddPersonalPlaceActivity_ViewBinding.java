/*
 * Connects AddPersonalPlaceActivity's views to its fields and click handlers. The constructor
 * finds each required view in source, assigns nine activity fields, and puts click listeners on
 * the add-photo and remove-photo image views that call onAddPhotoClick and onRemovePhotoClick. It
 * keeps those two views so that unbind can detach their listeners. unbind clears the fields and
 * both listeners; a second call throws IllegalStateException because target is already null.
 */
package com.EvmeBex.WAMLibrary.ui.feature.personalplaces;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.R;

public class AddPersonalPlaceActivity_ViewBinding implements Unbinder {
    private AddPersonalPlaceActivity target;

    /**
     * Kept only so that unbind can remove their click listeners.
     */
    private View addPhotoView;
    private View removePhotoView;

    public AddPersonalPlaceActivity_ViewBinding(final AddPersonalPlaceActivity target, View source) {
        this.target = target;

        // Reused for both views that need a field and a click listener.
        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tilName = Utils.findRequiredViewAsType(source, app.EvmeBex.WorldAroundMe.R.id.til_personalplaces_add_name, "field 'tilName'", TextInputLayout.class);
        target.tilAddress = Utils.findRequiredViewAsType(source, app.EvmeBex.WorldAroundMe.R.id.til_personalplaces_add_address, "field 'tilAddress'", TextInputLayout.class);
        target.tilNote = Utils.findRequiredViewAsType(source, app.EvmeBex.WorldAroundMe.R.id.til_personalplaces_add_note, "field 'tilNote'", TextInputLayout.class);
        target.etName = Utils.findRequiredViewAsType(source, app.EvmeBex.WorldAroundMe.R.id.et_personalplaces_add_name, "field 'etName'", EditText.class);
        target.etAddress = Utils.findRequiredViewAsType(source, app.EvmeBex.WorldAroundMe.R.id.et_personalplaces_add_address, "field 'etAddress'", EditText.class);
        target.etNote = Utils.findRequiredViewAsType(source, app.EvmeBex.WorldAroundMe.R.id.et_personalplaces_add_note, "field 'etNote'", EditText.class);
        // The view is looked up once and then cast, because the same view serves as the ivAddPhoto
        // field and as the click target; the text names both for lookup errors.
        view = Utils.findRequiredView(source, app.EvmeBex.WorldAroundMe.R.id.imageview_personalplaces_add_photo, "field 'ivAddPhoto' and method 'onAddPhotoClick'");
        target.ivAddPhoto = Utils.castView(view, app.EvmeBex.WorldAroundMe.R.id.imageview_personalplaces_add_photo, "field 'ivAddPhoto'", ImageView.class);
        addPhotoView = view;
        // Clicks go through DebouncingOnClickListener to the activity's @OnClick method
        // onAddPhotoClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddPhotoClick();
            }
        });
        view = Utils.findRequiredView(source, app.EvmeBex.WorldAroundMe.R.id.imageview_personalplaces_add_photo_remove, "field 'ivRemovePhoto' and method 'onRemovePhotoClick'");
        target.ivRemovePhoto = Utils.castView(view, app.EvmeBex.WorldAroundMe.R.id.imageview_personalplaces_add_photo_remove, "field 'ivRemovePhoto'", ImageView.class);
        removePhotoView = view;
        // Same pattern for the remove icon: the listener filters rapid repeated clicks and calls
        // onRemovePhotoClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRemovePhotoClick();
            }
        });
    }

    @Override
    public void unbind() {
        AddPersonalPlaceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled first, so any later unbind call throws instead of clearing twice.
        this.target = null;

        target.toolbar = null;
        target.tilName = null;
        target.tilAddress = null;
        target.tilNote = null;
        target.etName = null;
        target.etAddress = null;
        target.etNote = null;
        target.ivAddPhoto = null;
        target.ivRemovePhoto = null;

        // The anonymous listeners capture target, so removing them stops the views from holding on
        // to the activity.
        addPhotoView.setOnClickListener(null);
        addPhotoView = null;
        removePhotoView.setOnClickListener(null);
        removePhotoView = null;
    }
}
