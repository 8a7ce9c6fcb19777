/*
 * Shows a dialog that plays the compass calibration frame animation and closes only through its
 * button. onCreateDialog makes it non-cancelable before the base dialog is built, and onCreateView
 * inflates the layout, starts the animation and wires the button to dismiss the dialog.
 */
package com.EvmeBex.WAMLibrary.ui.feature.help;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.EvmeBex.WorldAroundMe.R;

public class SensorCalibrationDialog extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Because the dialog is not cancelable, back presses and outside touches do not close it,
        // and the button below is the only way out.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate fragment layout with the DialogFragment as its container
        View view = inflater.inflate(R.layout.dialog_sensor_calibration, container, false);
        ImageView calibrationImage = (ImageView) view.findViewById(R.id.dialogCallibrationImage);
        // The cast requires the image's drawable to be an AnimationDrawable, and the animation is
        // started as soon as the view is built.
        AnimationDrawable compassDrawable = (AnimationDrawable) calibrationImage.getDrawable();
        compassDrawable.start();

        Button gotItButton = (Button) view.findViewById(R.id.dialogCallibrationButton);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return view;
    }

}
