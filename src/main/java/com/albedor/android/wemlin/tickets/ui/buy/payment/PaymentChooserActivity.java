/*
 * Lets the user pick one stored payment alias and returns it to the caller as the "selectedAlias"
 * extra. onCreate loads the alias map from payment storage on the TaskExecutor. The result
 * callback then inflates one row per alias into methodsContainer, records each row's container in
 * aliasByRow, and preselects the row matching the entry stored under "defaultAliasData". Row taps
 * go through onClick, which clears every row and then marks the tapped one through selectRow.
 * selectRow is the only place that sets selectedAlias and enables the choose button.
 */
package com.albedor.android.wemlin.tickets.ui.buy.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class PaymentChooserActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup methodsContainer;

    private View progressBar;
    private Button chooseSelectedButton;
    /**
     * Reset to null on each row tap and then set by selectRow. It is sent back as-is when the
     * choose button is clicked, so it is null if no row was ever selected.
     */
    private AliasPaymentMethod selectedAlias;

    /**
     * Keys are each row's clickable container, not the inflated root. onClick and selectRow look
     * rows up by that same container, so the key must be the view that carries the click listener.
     */
    private Map<ViewGroup, AliasPaymentMethod> aliasByRow = new HashMap<ViewGroup, AliasPaymentMethod>();

    // layouts
    // ==================================================================================================================================

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_payment_chooser);

        methodsContainer = (ViewGroup) findViewById (R.id.methodsContainer);

        chooseSelectedButton = (Button) findViewById (R.id.paymentChooserChooseSelected);

        progressBar = findViewById (R.id.paymentChooserProgressbar);

        TaskExecutor
                .getInstance()
                .submit (new Callable<Map<String, AliasPaymentMethod>> () {
                    @Override
                    public Map<String, AliasPaymentMethod> call () throws Exception {
                        return TicketsApplication
                                .getInstance()
                                .getPaymentMethodStorage()
                                // get list of all payment methods
                                .getAliases ();
                    }
                })
                .addCallback (new ResultCallback<Map<String, AliasPaymentMethod>> (this) {
                    @Override
                    public void onResult (Map<String, AliasPaymentMethod> result) {
                        // A missing or empty map ends the chooser at once with RESULT_OK and no
                        // data intent, so the caller gets no "selectedAlias" extra.
                        if (result == null || result.isEmpty ()) {
                            // no payment methods, close the chooser
                            setResult (Activity.RESULT_OK, null);
                            finish ();
                        } else {
                            LayoutInflater inflater = getLayoutInflater ();

                            // hide progress bar
                            progressBar.setVisibility (View.GONE);

                            // get default method before we start building rows
                            AliasPaymentMethod defaultMethod = result.get ("defaultAliasData");
                            // Only the default entry's alias string is kept, and rows are matched
                            // against it with equals. When there is no default entry, defaultAlias
                            // is null and no row is preselected.
                            String defaultAlias = defaultMethod != null ? defaultMethod.alias : null;
                            // hack: remove this item from the list -> will not be shown in GUI
                            result.remove ("defaultAliasData");

                            // Rows appear in whatever order the returned map yields its values.
                            // The default entry was removed just above, so it gets no row of its
                            // own.
                            for (AliasPaymentMethod aliasData : result.values ()) {
                                View root = inflater.inflate (R.layout.payment_method_item, null);

                                ViewGroup container = (ViewGroup) root.findViewById (R.id.paymentMethodItemContainer);

                                View remove = root.findViewById (R.id.paymentMethodRemove);
                                remove.setVisibility (View.GONE);

                                container.setOnClickListener (PaymentChooserActivity.this);

                                // no remove button in chooser mode
                                remove = root.findViewById (R.id.paymentMethodRemove);
                                remove.setVisibility (View.GONE);

                                ImageView image = (ImageView) root.findViewById (R.id.paymentMethodItemImage);
                                TextView display = (TextView) root.findViewById (R.id.paymentMethodItemDisplayData);

                                CompoundButton defaultSwitch = (CompoundButton) root.findViewById (R.id.paymentMethodItemDefaultMethod);
                                // The switch only displays the selection. Making it non-clickable
                                // leaves taps to the container, where onClick handles them.
                                defaultSwitch.setClickable (false);

                                // check if card is expired
                                PaymentMethodStorage storage = TicketsApplication.getInstance().getPaymentMethodStorage();
                                // Expiry is checked against the current time while the rows are
                                // built. An expired alias is still listed and can be selected;
                                // only its error text is shown.
                                if (storage.isExpired (aliasData, new Date ())) {
                                    View expiredError = root.findViewById (R.id.paymentMethodExpiredErrorText);
                                    expiredError.setVisibility (View.VISIBLE);
                                }

                                // get and set method name
                                String name = ViewHelpers.getPaymentMethodName (aliasData);
                                if (name != null) {
                                    display.setText (name);
                                }

                                // get and set logo image
                                int logoResId = ViewHelpers.getPaymentLogoResId (aliasData);
                                // -1 means there is no logo. INVISIBLE rather than GONE keeps the
                                // image's space in the row.
                                if (logoResId != -1) {
                                    image.setImageResource (logoResId);
                                } else {
                                    image.setVisibility (View.INVISIBLE);
                                }

                                // Must be registered before selectRow runs below, because
                                // selectRow reads this container's alias from aliasByRow.
                                aliasByRow.put (container, aliasData);

                                methodsContainer.addView (root);

                                // this alias is the default one -> select it
                                if (aliasData.alias.equals (defaultAlias)) {
                                    // Example: with aliases "A" and "B" and default "B", only B's
                                    // row turns light gray, has its switch checked and becomes
                                    // selectedAlias.
                                    selectRow (container);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError (Throwable error) {
                        // A load failure only shows the global error; the progress bar stays
                        // visible and no rows are built.
                        showError(
                                getString(R.string.error_global_title),
                                getString(R.string.error_global_message),
                                error);
                    }
                });
    }

    // buttons
    // ==================================================================================================================================

    @Override
    public void onClick (View v) {
        // The choose button finishes the activity with RESULT_OK and the current selectedAlias.
        // Every other click is handled as a row tap.
        if (v.getId () == R.id.paymentChooserChooseSelected) {
            Intent intent = new Intent ();
            intent.putExtra ("selectedAlias", selectedAlias);

            setResult (Activity.RESULT_OK, intent);

            finish ();
        } else {
            // Clearing all rows first keeps at most one row highlighted and checked. For example,
            // tapping row two after row one resets both to white and unchecked, then selectRow
            // marks row two.
            selectedAlias = null;

            for (View row : aliasByRow.keySet ()) {
                row.setBackgroundResource (R.color.white);

                CompoundButton defaultSwitch = (CompoundButton) row.findViewById (R.id.paymentMethodItemDefaultMethod);
                defaultSwitch.setChecked (false);
            }

            selectRow (v);
        }
    }

    private void selectRow (View view) {
        // A view that is not a key in aliasByRow gets highlighted but leaves selectedAlias null.
        selectedAlias = aliasByRow.get ((ViewGroup) view);

        view.setBackgroundResource (R.color.light_gray);

        CompoundButton defaultSwitch = (CompoundButton) view.findViewById (R.id.paymentMethodItemDefaultMethod);
        defaultSwitch.setChecked (true);

        chooseSelectedButton.setEnabled (true);
    }

}
