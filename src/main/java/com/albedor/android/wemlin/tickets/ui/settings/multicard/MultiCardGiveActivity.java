/*
 * Shows a transfer code and its QR image for one multi-ride card so the card can be handed to
 * another user, and lets the user request a new code or cancel the transfer. The ticket arrives as
 * the "mfkModel" extra. If it already carries a transfer code, that code is shown at once;
 * otherwise loadCode asks the ticket service for one. Both giveTicket and cancelTicketTransfer run
 * through TaskExecutor and write any returned purchases to storage. Their results go to a
 * DialogResultCallback that is given a listener which finishes the activity. The callbacks update
 * ticket, code and hasCode, refreshViews draws them, and showLoading disables both buttons until
 * refreshViews enables them again.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.DialogResultCallback;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketViewService;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class MultiCardGiveActivity extends BaseActivity {
    /**
     * Starts as the ticket from the intent, and is replaced by the matching card from the server
     * response after loadCode succeeds.
     */
    MultiCardTicket ticket;
    private Button cancelButton;
    private TextView codeText;
    private ImageView qrImageView;
    /**
     * The transfer code on display. When it is null or empty, refreshViews hides the QR image and
     * clears the text.
     */
    String code;
    private Button regenerateButton;
    private ProgressBar progressBar;
    /**
     * Passed to MultiCardTicketAdapter.createView each time the card info view is rebuilt.
     */
    boolean hasCode = false;
    boolean transferCancelled = false;
    private TextView codeLabel;
    private ViewGroup cardInfoHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multicard_settings_give);

        // The chooser stores the selected ticket under this key.
        ticket = (MultiCardTicket) getIntent().getSerializableExtra("mfkModel");
        codeText = (TextView) findViewById(R.id.mfkGiveCodeText);
        qrImageView = (ImageView) findViewById(R.id.mfkGiveSurfaceViewContainer);
        codeLabel = (TextView) findViewById(R.id.mfkGiveCodeLabel);
        cardInfoHolder = (ViewGroup) findViewById(R.id.mfkGiveCardInfoHolder);

        regenerateButton = (Button) findViewById(R.id.mfkGiveRegenerateCode);
        regenerateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true asks the server for a fresh code instead of the current one.
                loadCode(true);
            }
        });

        cancelButton = (Button) findViewById(R.id.mfkGiveCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are disabled first, so a second tap cannot start another request
                // while this one is running.
                showLoading();
                TaskExecutor.getInstance().submit(new Callable<PurchasesResponse>() {
                    @Override
                    public PurchasesResponse call() throws Exception {
                        // The transfer is cancelled by the card's ticketCode. The purchases that
                        // come back are stored so the chooser's next reload reflects the change.
                        PurchasesResponse purchasesResponse = TicketsApplication.getInstance().getTicketService().cancelTicketTransfer(ticket.ticketCode);
                        List<Purchase2> purchases = purchasesResponse.purchases;
                        if (purchases != null) {
                            TicketsApplication.getInstance().getPurchaseStorage().storePurchases(purchases);
                        }
                        return purchasesResponse;
                    }
                }).addCallback(new DialogResultCallback(MultiCardGiveActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MultiCardGiveActivity.this.finish();
                    }
                }) {
                    @Override
                    public boolean handleServiceResult(BaseResponse baseResponse, boolean errorPopup) {
                        // The local code is dropped whether or not an error popup was shown, so
                        // refreshViews hides the QR image and clears the text.
                        code = null;
                        hasCode = false;
                        transferCancelled = true;
                        refreshViews();
                        // The success message is shown only when no error popup was shown, and its
                        // button closes this screen.
                        if (!errorPopup) {
                            DialogUtils.showMessageWithListener(MultiCardGiveActivity.this, null, getString(R.string.mfk_transfer_canceled), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MultiCardGiveActivity.this.finish();
                                }
                            });
                        }
                        return false;
                    }

                    @Override
                    public void onError(Throwable t) {
                        // After a failure, refreshViews enables the buttons again and leaves the
                        // previous code on screen.
                        showError(null, "The transfer could not be canceled.", t);
                        refreshViews();
                    }
                });
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.mfkGiveProgressBar);
        code = ticket.transferCode;
        // An existing code is shown without contacting the server. Otherwise a code is requested
        // without regeneration.
        if (ticket.hasTransferCode()) {
            hasCode = true;
            refreshViews();
        } else {
            loadCode(false);
        }
        // The holder is cleared first because refreshViews may already have added a card view on
        // the branch above, and adding again would show the card twice.
        cardInfoHolder.removeAllViews();
        cardInfoHolder.addView(MultiCardTicketAdapter.createView(null, LayoutInflater.from(this), ticket, hasCode));
    }

    /**
     * The regenerate flag is forwarded to giveTicket. While the request runs, both buttons stay
     * disabled and the code views are hidden.
     */
    private void loadCode(final boolean regenerate) {
        showLoading();
        // The ticket code is captured before the request because ticket may be replaced in the
        // callback. The response is also searched by this code.
        final String mfkCode = ticket.ticketCode;
        TaskExecutor.getInstance().submit(new Callable<PurchasesResponse>() {
            @Override
            public PurchasesResponse call() throws Exception {
                PurchasesResponse purchasesResponse = TicketsApplication.getInstance().getTicketService().giveTicket(mfkCode, regenerate);
                List<Purchase2> purchases = purchasesResponse.purchases;
                if (purchases != null) {
                    TicketsApplication.getInstance().getPurchaseStorage().storePurchases(purchases);
                }
                return purchasesResponse;
            }
        }).addCallback(new DialogResultCallback(MultiCardGiveActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MultiCardGiveActivity.this.finish();
            }
        }) {
            @Override
            public void onError(Throwable t) {
                Log.e("MultiCardGiveActivity", "The code could not be regenerated.", t);
                showError(null, "The code could not be regenerated.", t);
                refreshViews();
            }

            @Override
            public boolean handleServiceResult(BaseResponse baseResponse, boolean errorPopup) {
                PurchasesResponse purchasesResponse = (PurchasesResponse) baseResponse;
                TicketsApplication.getInstance().ticketsDirty = false;
                if (!errorPopup) {
                    List<Purchase2> purchases = purchasesResponse.purchases;
                    if (purchases != null) {
                        // The loop looks for the card with the same ticketCode. The break only
                        // leaves the inner loop, so later purchases are still scanned. For
                        // example, with purchases A (tickets X, Y) and B (ticket Z), a match on Y
                        // stops A's loop but B is still checked. If nothing matches, ticket, code
                        // and hasCode keep their old values.
                        for (Purchase2 purchase : purchases) {
                            for (PurchasedTicket t : purchase.tickets) {
                                if (t instanceof MultiCardTicket) {
                                    MultiCardTicket card = (MultiCardTicket) t;
                                    if (mfkCode.equals(card.ticketCode)) {
                                        ticket = card;
                                        code = card.transferCode;
                                        hasCode = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The views are refreshed even when an error popup was shown, so the buttons
                // become usable again.
                refreshViews();
                return false;
            }
        }
        );
    }

    /**
     * INVISIBLE rather than GONE keeps the code area's space, so the layout does not shift while
     * loading.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        codeText.setVisibility(View.INVISIBLE);
        codeLabel.setVisibility(View.INVISIBLE);
        qrImageView.setVisibility(View.INVISIBLE);
        cancelButton.setEnabled(false);
        regenerateButton.setEnabled(false);
    }


    /**
     * The card info view is rebuilt on every refresh so it reflects the current ticket and
     * hasCode.
     */
    final void refreshViews() {
        cardInfoHolder.removeAllViews();

        cardInfoHolder.addView(MultiCardTicketAdapter.createView(null, LayoutInflater.from(this), ticket, hasCode));
        progressBar.setVisibility(View.GONE);
        codeText.setVisibility(View.VISIBLE);
        cancelButton.setEnabled(true);
        regenerateButton.setEnabled(true);
        if (!TextUtils.isEmpty(code)) {
            codeLabel.setVisibility(View.VISIBLE);
            codeText.setText(code);
            // Encodes the code as a 350 by 350 matrix and turns it into a bitmap. If the bitmap is
            // null, the image view keeps its previous visibility, which is INVISIBLE after
            // showLoading.
            Bitmap qrBitmap = TicketViewService.toQrBitmap(TicketViewService.createQrBitMatrix(code, 350, 350, true));
            if (qrBitmap != null) {
                qrImageView.setVisibility(View.VISIBLE);
                qrImageView.setImageBitmap(qrBitmap);
            }
        } else {
            // The code label is not touched here, so after showLoading it stays hidden while the
            // code text is shown empty.
            qrImageView.setVisibility(View.INVISIBLE);
            codeText.setText("");
        }
    }

}
