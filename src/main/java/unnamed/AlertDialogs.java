/*
 * Wraps AlertDialog.Builder so one call sets title, icon, message and a positive button, then
 * builds and shows the dialog immediately. Both dialogs are non-cancelable, so back press or an
 * outside touch does not close them and the user must tap a button.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;

public class AlertDialogs {

    /*
	 * Shows a non-cancelable alert dialog with the text given as parameter
	 */
    public static void showAlert(Context context, String title, @DrawableRes int iconRes, String message, String buttonText, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(iconRes);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(buttonText, clickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The negative button cancels the dialog explicitly. That calls cancelListener even though
     * setCancelable(false) blocks back-press cancellation. The positive button only dismisses the
     * dialog, so cancelListener does not run for it.
     */
    public static void showAlertWithCancel(Context context, String title, @DrawableRes int iconRes, String message, String buttonText, DialogInterface.OnClickListener clickListener, String cancelText, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(iconRes);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setOnCancelListener(cancelListener);
        builder.setPositiveButton(buttonText, clickListener);
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss() is what routes this button through the
                // OnCancelListener set above.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
