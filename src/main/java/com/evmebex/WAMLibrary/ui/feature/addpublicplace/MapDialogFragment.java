/*
 * Shows the place-picking map as a frameless dialog that fills the screen, hosting an
 * AddPublicPlaceMapFragment as a child fragment; the done button only dismisses it.
 */
package com.EvmeBex.WAMLibrary.ui.feature.addpublicplace;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.EvmeBex.WorldAroundMe.R;

public class MapDialogFragment extends DialogFragment {

    private View dialogView;
    private ImageView doneButton;
    /**
     * Created once per dialog instance and returned by getMapFragment, so callers get the same map
     * fragment that is shown.
     */
    private AddPublicPlaceMapFragment mapFragment = new AddPublicPlaceMapFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.addplace_map_dialog_fragment, container, false);
        doneButton = (ImageView)dialogView.findViewById(R.id.doneButtonDialog);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Puts the map into mapFrame each time the view is created, replacing any earlier copy.
        getChildFragmentManager().beginTransaction().replace(R.id.mapFrame, mapFragment).commit();
        return dialogView;
    }



    public AddPublicPlaceMapFragment getMapFragment() {
        return mapFragment;
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog, clearing the dismiss message stops it from being dismissed when
        // its view is torn down.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Picks the app theme from Lollipop on and a platform Holo theme below it, both without a
        // frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeNoActionBar);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_NoActionBar);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // Set in onStart because the dialog window exists by then, and the dialog is made to
            // fill the screen.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
