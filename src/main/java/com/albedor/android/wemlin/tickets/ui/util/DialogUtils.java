package com.albedor.android.wemlin.tickets.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.albedor.android.wemlin.tickets.R;

/**
 * Message utility class. Contains functions to show messages on the screen.
 */
@SuppressLint("InflateParams")
public final class DialogUtils {

    /**
     * Listener for dialog text inputs.
     */
    public interface InputListener {
        /**
         * Function to call when a value has been entered.
         *
         * @param key Key for the user input.
         * @param value User input
         */
        void onInput(String key, String value);
    }

    /**
     * Displays a title/message notification.
     *
     * @param title   Text to appear as the message title.
     * @param message Message to be shown to the user.
     */
    public static void showMessage(final Activity activity, final String title, final String message) {
        // OK only dismisses the dialog. It stays cancelable through showMessageWithListener.
        showMessageWithListener(activity, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Helper method for ProgressDialog creation.
     *
     * @param msg Message to show
     */
    public static AlertDialog showProgressDialog(final Activity activity, final String msg) {
        // Inflating with a null parent drops the layout root's layout parameters.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.partial_retrieveing_dialog, null);
        TextView dialogMessageTextView = (TextView) dialogView.findViewById(R.id.dialogProgressMessage);
        dialogMessageTextView.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);

        if (Build.VERSION.SDK_INT < 11) {
            dialogMessageTextView.setTextColor(Color.WHITE);
        }

        AlertDialog dialog = builder.create();
        // Outside touches don't close it, but the back key still does, because the builder is
        // cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        // show() throws BadTokenException when the activity window is already gone. The dialog is
        // returned either way, so callers can always dismiss it.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("MessageUtils", "Error showing message, screen already gone", e);
        }
        return dialog;
    }

    /**
     * Displays a title/message notification with listener for the okay button.
     *
     * @param activity The parent activity.
     * @param title The text to appear as the message title.
     * @param message Message to be shown to the user.
     * @param listener Listener for clicks to okay button.
     */
    public static void showMessageWithListener(final Activity activity,
                                               final String title,
                                               final String message,
                                               final DialogInterface.OnClickListener listener) {
        showCancelableMessage(activity, title, message, listener, true);
    }

    /**
     * Displays a title/message notification with listener for the okay button.
     *
     * @param activity The parent activity.
     * @param title The text to appear as the message title.
     * @param message Message to be shown to the user.
     * @param listener Listener for clicks to okay button.
     * @param cancelable Is the dialog cancelable.
     */
    public static void showCancelableMessage(final Activity activity,
                                             final String title,
                                             final String message,
                                             final DialogInterface.OnClickListener listener,
                                             final boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Null or empty title and message are left unset, so no blank title or message area
        // appears.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // When false, neither the back key nor an outside touch closes the dialog; only the button
        // does.
        builder.setCancelable(cancelable);
        // The button dismisses the dialog after its listener runs, so a null listener still closes
        // it.
        builder.setPositiveButton(android.R.string.ok, listener);

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("MessageUtils", "Error showing message, screen already gone", e);
        }
    }

    /**
     * Display password dialog.
     * @param context The context to look for parent view.
     * @param okClickListener Ok button click listener.
     * @param cancelClickListener Cancel click listener.
     * @param forgotClickListener Forgot password click listener.
     */
    public static void showPasswordDialog(final Context context,
                                          final DialogInterface.OnClickListener okClickListener,
                                          final DialogInterface.OnClickListener cancelClickListener,
                                          final DialogInterface.OnClickListener forgotClickListener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View nameView = inflater.inflate(R.layout.dialog_password, null);

        // Not cancelable: only the buttons or the listeners can close it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.registration_enter_password)
                .setView(nameView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, okClickListener)
                .setNegativeButton(R.string.cancel, cancelClickListener)
                .create();
        // Show the soft keyboard together with the dialog
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // show() must come before getButton(), which returns null until the dialog has been shown.
        dialog.show();

        TextView forgotTextView = (TextView) nameView.findViewById(R.id.passwordDialogForgot);
        EditText passwordEditText = (EditText) nameView.findViewById(R.id.passwordDialogPasswordEditText);
        if (Build.VERSION.SDK_INT < 11) {
            forgotTextView.setTextColor(Color.WHITE);
            passwordEditText.setTextColor(Color.WHITE);
        }

        forgotTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The forgot link passes -5 as which. This is none of the DialogInterface button
                // constants, so a shared listener can tell it apart. The link does not dismiss the
                // dialog.
                forgotClickListener.onClick(dialog, -5);
            }
        });

        // Replacing the button's View listener skips AlertDialog's automatic dismiss. The dialog
        // therefore stays open after OK, and okClickListener must dismiss it itself. Cancel still
        // dismisses automatically.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Creates alert dialog.
     * @param context The activity context.
     * @param titleResId Title StringRes id.
     * @param messageResId Message res id.
     * @param okButtonResId Ok button res id.
     * @param cancelButtonResId Cancel button res id.
     * @param okButtonClickListener Ok button click listener.
     * @param cancelButtonClickListener Cancel button click listener.
     * @return Alert dialog.
     */
    public static AlertDialog createAlertDialog(final Context context,
                                                final int titleResId, final int messageResId,
                                                final int okButtonResId, final int cancelButtonResId,
                                                final DialogInterface.OnClickListener okButtonClickListener,
                                                final DialogInterface.OnClickListener cancelButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // -1 marks an absent title, message or button. A button is only added when both its text
        // and its listener are given.
        if (titleResId != -1) {
            builder.setTitle(titleResId);
        }
        if (messageResId != -1) {
            builder.setMessage(messageResId);
        }
        if (okButtonResId != -1 && okButtonClickListener != null) {
            builder.setPositiveButton(okButtonResId, okButtonClickListener);
        }
        if (cancelButtonResId != -1 && cancelButtonClickListener != null) {
            builder.setNegativeButton(cancelButtonResId, cancelButtonClickListener);
        }

        // The dialog is created but not shown; the caller must show it.
        return builder.create();
    }

    /**
     * Creates password reset dialog.
     * @param context The context.
     * @param okButtonClickListener Ok button click listener.
     * @param cancelButtonClickListener Cancel button click listener.
     * @return Password reset dialog.
     */
    public static AlertDialog createPasswordResetDialog(final Context context,
                                                        final DialogInterface.OnClickListener okButtonClickListener,
                                                        final DialogInterface.OnClickListener cancelButtonClickListener) {
        return createAlertDialog(context, R.string.password_forgot, R.string.password_reset_message,
                R.string.reset, R.string.cancel, okButtonClickListener, cancelButtonClickListener);
    }

    /**
     * Show a toast.
     * @param context The application context.
     * @param message The message.
     */
    public static void showToast(final Context context, final String message) {
        // The application context keeps the toast from holding on to an activity.
        Context c = context.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(c);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.toast, null);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        // The message is parsed as HTML, so markup in it is rendered rather than shown literally.
        text.setText(Html.fromHtml(message));
        Toast toast = new Toast(c);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
