/*
 * Builds an AlertDialog from a MessageModel: title, message and button labels are localized
 * through TextLocalizer.pickTextWithFallback, and up to three buttons are given click listeners
 * chosen by each button's action type. The listeners share the injected MessageHistory and record
 * whether the message counts as shown. Each createDialog call builds a new dialog and reads the
 * app locale again, so it reflects the current resources.
 */
package com.albedor.android.wemlin.tickets.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.messaging.MessageHistory;
import com.albedor.android.wemlin.tickets.service.messaging.TextLocalizer;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessageButton;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessageModel;

import java.util.List;

public final class MessageDialogFactory {

    public enum ButtonAction {
        LINK, REMIND, DISMISS
    }

    /**
     * Package-private and read inside the click listeners long after createDialog returns, so it
     * must stay set for the dialog's lifetime.
     */
    MessageHistory messageHistory;

    private TextLocalizer messagesTextService;

    /**
     * Never changed in this class; it is passed ahead of the app locale to every
     * pickTextWithFallback call, including button labels.
     */
    private String language = "de";

    public MessageDialogFactory(final TextLocalizer messagesTextService,
        final MessageHistory messageHistory) {
        this.messagesTextService = messagesTextService;
        this.messageHistory = messageHistory;
    }

    public final AlertDialog createDialog(final Activity activity, final MessageModel model) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Comes from the locale string resource, so it follows whichever resource set the app
        // resolves, not the language field above.
        String lang =
            TicketsApplication.getInstance().getString(R.string.locale);

        String title =
            TextLocalizer.pickTextWithFallback(language, lang, model.getTitle());
        String message =
            TextLocalizer.pickTextWithFallback(language, lang, model.getMessage());

        // Empty or missing texts are left off the builder, so a model without a title shows no
        // title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        List<MessageButton> buttonList = model.getButtons();
        // With buttons the dialog can't be cancelled by back or an outside tap, so it closes only
        // through a button and its listener runs; with no buttons it must stay cancelable or it
        // could not be closed.
        if (buttonList != null && buttonList.size() > 0) {
            int buttonCount = 0;
            builder.setCancelable(false);

            // Buttons map by position: first to positive, second to negative, third to neutral.
            // With four buttons the fourth gets no label or listener and its action type is never
            // parsed.
            for (MessageButton button : model.getButtons()) {
                if (buttonCount == 0) {
                    builder.setPositiveButton(buttonLabel(lang, button),
                        createButtonListener(activity, button, model));
                }

                if (buttonCount == 1) {
                    builder.setNegativeButton(buttonLabel(lang, button),
                        createButtonListener(activity, button, model));
                }

                if (buttonCount == 2) {
                    builder.setNeutralButton(buttonLabel(lang, button),
                        createButtonListener(activity, button, model));
                }
                buttonCount += 1;
            }
        } else {
            builder.setCancelable(true);
        }

        return builder.create();
    }

    private DialogInterface.OnClickListener createButtonListener(final Activity activity,
        final MessageButton button, final MessageModel model) {

        DialogInterface.OnClickListener result = null;

        // The type is upper-cased, whatever the device's language, before valueOf. A type outside LINK, REMIND and DISMISS throws
        // IllegalArgumentException here.
        ButtonAction action = ButtonAction.valueOf(button.getAction().getType().toUpperCase(java.util.Locale.ROOT));
        switch (action) {
            case DISMISS:
                result = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {

                        // DISMISS always records the message as shown, whatever the isDismiss flag
                        // says; the flag only decides the explicit dismiss call.
                        messageHistory.setShown(model.getId(), true);

                        if (button.getAction().isDismiss()) {
                            dialogInterface.dismiss();
                        }
                    }
                };
                break;
            case LINK:
                result = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        // The action data is opened as a URI with ACTION_VIEW, and the message is
                        // recorded as shown only when isDismiss is true, so a link that keeps the
                        // dialog open leaves it recorded as not shown.
                        String payload = button.getAction().getData();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payload));
                        activity.startActivity(browserIntent);
                        messageHistory
                            .setShown(model.getId(), button.getAction().isDismiss());

                        if (button.getAction().isDismiss()) {
                            dialogInterface.dismiss();
                        }
                    }
                };
                break;
            case REMIND:
                result = new DialogInterface.OnClickListener() {

                    // REMIND never touches the history, so the message keeps whatever shown state
                    // it had.
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        if (button.getAction().isDismiss()) {
                            dialogInterface.dismiss();
                        }
                    }
                };
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Labels use the same two-language lookup as the title and message.
     */
    private String buttonLabel(final String lang, final MessageButton button) {
        return TextLocalizer.pickTextWithFallback(language, lang, button.getTitle());
    }
}
