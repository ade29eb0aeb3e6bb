/*
 * Static helpers for the screens: a message for a negative status code, a message dialog, and
 * hiding the soft keyboard. showDialog and cancelPD share the static dialog field: showDialog
 * dismisses the dialog it opened before and remembers the new one, and cancelPD dismisses and
 * forgets it, so these helpers keep at most one dialog open at a time.
 */
package com.example.dascompda.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.dascompda.R;

public class util {
    /**
     * This field is static, so it outlives the activity whose context built the dialog until
     * cancelPD or the next showDialog replaces it.
     */
    private static AlertDialog dialog;

    //获取错误信息
    public static String getErrorMsg(Context context, int status) {
        // Codes from -1 to -12 map to strings. Any other code, including 0, returns an empty
        // string.
        String msg = "";
        // For example, status -3 returns the text of err_status_msg3.
        switch (status) {
            case -1:
                msg = context.getResources().getString(R.string.err_status_msg1);
                break;
            case -2:
                msg = context.getResources().getString(R.string.err_status_msg2);
                break;
            case -3:
                msg = context.getResources().getString(R.string.err_status_msg3);
                break;
            case -4:
                msg = context.getResources().getString(R.string.err_status_msg4);
                break;
            case -5:
                msg = context.getResources().getString(R.string.err_status_msg5);
                break;
            case -6:
                msg = context.getResources().getString(R.string.err_status_msg6);
                break;
            case -7:
                msg = context.getResources().getString(R.string.err_status_msg7);
                break;
            case -8:
                msg = context.getResources().getString(R.string.err_status_msg8);
                break;
            case -9:
                msg = context.getResources().getString(R.string.err_status_msg9);
                break;
            case -10:
                msg = context.getResources().getString(R.string.err_status_msg10);
                break;
            case -11:
                msg = context.getResources().getString(R.string.err_status_msg11);
                break;
            case -12:
                msg = context.getResources().getString(R.string.err_status_msg12);
                break;
        }
        return msg;
    }

    /**
     * Shows a message dialog; an empty title or negative text leaves that part out.
     */
    public static void showDialog(Context context, String title, String message, String positiveText,
                                  DialogInterface.OnClickListener positiveListener, String negativeText,
                                  DialogInterface.OnClickListener negativeListener) {
        cancelPD();
        // The message and positive button are always set; only the title and negative button
        // depend on non-empty text.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (negativeText != null && !negativeText.isEmpty()) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // show() builds and displays the dialog in one call, and keeping its result is what lets
        // cancelPD find it.
        dialog = builder.show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Hiding needs the window token of the focused view; with no focused view nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Dismisses the dialog that showDialog showed, if any.
     */
    public static void cancelPD() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes a repeated cancelPD, or the next showDialog, find nothing
            // to dismiss.
            dialog = null;
        }
    }
}
