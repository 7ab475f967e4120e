/*
 * Static helpers that build AlertDialogs styled with MyDialogTheme: a message dialog with one
 * positive button, and a titled prompt whose text field entry is passed to a callback when OK is
 * pressed.
 */
package talvavio.com.crusaderbattlesimulator;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import talvavio.com.crusaderbattlesimulator.model.GeneralCallback;

public class UiHelper {
    //********************************************************************************
    //* Generic dialogs
    //********************************************************************************
    public static void showMessageDialogWithCallbackWithPOSCallback(Context context, boolean cancellable,
                                                            String message, String positiveButtonText,
                                                            DialogInterface.OnClickListener callback)
    {
        // A null callback is replaced by a listener that does nothing, so the positive button only
        // closes the dialog.
        if (callback == null) callback = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog,int which) { }};

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setMessage(message)
                .setCancelable(cancellable)
                .setPositiveButton(positiveButtonText, callback)
                .show();
    }

    /**
     * OK passes the typed text, which may be empty, to callback.onResponse and then dismisses.
     * Cancel cancels the dialog without calling the callback. The callback must be non-null by the
     * time OK is pressed.
     */
    public static void showMessageWithName(Context context, String message, final GeneralCallback<String> callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(message);

        final EditText input = new EditText(context);
        // The entered text uses the colorPrimary resource rather than the theme's default text
        // color.
        input.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResponse(input.getText().toString());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
