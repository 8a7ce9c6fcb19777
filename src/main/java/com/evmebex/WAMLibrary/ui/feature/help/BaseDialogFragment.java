package com.EvmeBex.WAMLibrary.ui.feature.help;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the help dialogs. Their layouts bring their own header and buttons, so the dialog
 * window has no title bar.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }
}
