/*
 * Runs a settings screen for stored payment aliases, a saved registration email and an optional
 * password that guards the stored methods. onCreate finds the views, restores the switches from
 * storage and preferences, and starts loadPaymentMethods, which reads the aliases as a
 * TaskExecutor task and rebuilds one row per alias in its success callback. Each row's default
 * toggle and delete icon are registered in the maps of two listeners, and the remove menu item
 * walks those maps to swap which of the two is visible. The menu can be created after a load
 * finishes, so setRemoveMenuVisible parks the wanted visibility in menuHandler until
 * onCreateOptionsMenu fires it. onPause saves a valid email and a matching password of at least
 * four characters.
 */
package com.albedor.android.wemlin.tickets.ui.settings.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.girders.core.util.KeyboardUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.payment.PaymentHandler;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.payment.DataTransPayment;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class PaymentSettingsActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Gates email saving: saveEmail writes preferences only while this switch is checked.
     */
    private CompoundButton emailSwitch;
    CompoundButton passwordSwitch;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private Button registerPaymentButton;
    LinearLayout passwordHolder;
    private Preferences preferences;
    // Whether a password is currently stored
    boolean hasPassword = false;
    private ViewGroup paymentMethodList;
    private ViewGroup promptContainer;
    private ViewGroup paymentMethodSection;
    private View progressView;
    private View emptyView;
    /**
     * Recreated on every successful load, so its button map holds only the default toggles of the
     * rows currently shown.
     */
    private PaymentMethodCheckedListener methodSwitchListener;
    private DeletePaymentListener removeClickListener;
    /**
     * Non-null only while a remove-item visibility change waits for the menu to exist;
     * onCreateOptionsMenu sends it one message and then clears it.
     */
    private Handler menuHandler = null;
    /**
     * Alias values copied in the map's iteration order; index i matches the i-th row added to the
     * list.
     */
    private List<AliasPaymentMethod> paymentMethods;

    /**
     * True while delete icons are shown and default toggles hidden; a successful delete resets it
     * to false.
     */
    private boolean removeMode = false;
    MenuItem removeMenuItem;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.payment_settings, menu);
        // The first item of the inflated menu is used as the remove action; it starts hidden with
        // an empty title until a load finds aliases.
        removeMenuItem = menu.getItem(0);
        removeMenuItem.setTitle("");
        removeMenuItem.setVisible(false);
        // If a load already asked for a visibility before the menu existed, the message applies it
        // now; nulling the handler keeps it from firing on a later menu rebuild.
        if (menuHandler != null) {
            menuHandler.sendEmptyMessage(1);
            menuHandler = null;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Flips remove mode: while on, the item shows the title "Cancel" with no icon; while off,
        // it shows the delete icon with an empty title. Every default toggle is then shown only
        // outside remove mode and every delete icon only inside it.
        if (item.getItemId() == R.id.action_remove_method) {
            removeMode = !removeMode;
            removeMenuItem.setTitle(removeMode ? "Cancel" : "");
            removeMenuItem.setIcon(null);
            if (!removeMode) {
                removeMenuItem.setIcon(android.R.drawable.ic_menu_delete);
            }
            boolean isVisible = !removeMode;
            for (CompoundButton toggleButton : methodSwitchListener.dataByButton.keySet()) {
                toggleButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
            isVisible = removeMode;
            for (View deleteIcon : removeClickListener.dataByView.keySet()) {
                deleteIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_settings);

        // The empty view stays hidden and the progress view shown until the load callback picks
        // which layout to show.
        emptyView = findViewById(R.id.list_empty);
        emptyView.setVisibility(View.GONE);
        progressView = findViewById(R.id.fullSizeProgress);
        progressView.setVisibility(View.VISIBLE);
        paymentMethodList = (ViewGroup) findViewById(R.id.paymentMethodList);
        promptContainer = (ViewGroup) findViewById(R.id.paymentSettingsPromptContainer);
        paymentMethodSection = (ViewGroup) findViewById(R.id.paymentMethodSectionHolder);

        preferences = TicketsApplication.getInstance().preferences;

        loadPaymentMethods();

        emailSwitch = (CompoundButton) findViewById(R.id.registerEmailSwitch);
        passwordSwitch = (CompoundButton) findViewById(R.id.registerPasswordSwitch);
        emailEditText = (EditText) findViewById(R.id.registerEmailEditText);
        passwordEditText = (EditText) findViewById(R.id.registerPassEditText);
        passwordConfirmEditText = (EditText) findViewById(R.id.registerPassConfirmEditTex);
        passwordHolder = (LinearLayout) findViewById(R.id.registerPassHolder);
        registerPaymentButton = (Button) findViewById(R.id.settingsRegisterPaymentMethod);
        registerPaymentButton.setOnClickListener(this);

        // set passwordSwitch depending if there is a password set

        if (TicketsApplication.getInstance().getPaymentMethodStorage().hasPassword()) {
            passwordSwitch.setChecked(true);
            hasPassword = true;
        } else {
            passwordSwitch.setChecked(false);
        }

        // set emailSwitch depending if email is set
        String lastEnteredEmail = preferences.getString("registrationEmail", "");
        if (!TextUtils.isEmpty(lastEnteredEmail)) {
            emailEditText.setText(lastEnteredEmail);
            if (preferences.getBoolean("usesRegistrationEmail", false)) {
                emailSwitch.setChecked(true);
                ViewHelpers.setVisibilitySafe(emailEditText, View.VISIBLE);
            }

        } else {
            emailSwitch.setChecked(false);
        }

        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Enter, Done and Next all trigger validation. An invalid email returns true,
                // consuming the action so focus stays on the field; a valid one is saved with a
                // toast, the keyboard hides, and false lets default handling go on.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (ViewHelpers.validateEmail(emailEditText, emailSwitch)) {
                        saveEmail(true);
                        KeyboardUtils.hideKeyboard(emailEditText);
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });

        // Same listener class twice: the first field only validates, the confirm field validates
        // and saves.
        passwordEditText.setOnEditorActionListener(new PasswordEditorListener(false));
        passwordConfirmEditText.setOnEditorActionListener(new PasswordEditorListener(true));

        // Attached after the initial setChecked calls, so restoring state neither removes
        // "usesRegistrationEmail" nor opens the password dialog.
        passwordSwitch.setOnCheckedChangeListener(this);
        emailSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * Called from onCreate, after a delete and after a new alias is stored. Rows are cleared and
     * progress shown first so stale rows vanish while the storage read runs on the TaskExecutor.
     */
    final void loadPaymentMethods() {
        progressView.setVisibility(View.VISIBLE);
        paymentMethodList.removeAllViews();
        TaskExecutor.getInstance().submit(new Callable<Map<String, AliasPaymentMethod>>() {
            @Override
            public Map<String, AliasPaymentMethod> call() throws Exception {
                // The returned map mixes real aliases with one entry under the key
                // "defaultAliasData" that holds the current default.
                return TicketsApplication.getInstance().getPaymentMethodStorage().getAliases();
            }
        }).addCallback(new FutureCallback<Map<String, AliasPaymentMethod>>() {
            @Override
            public void onSuccess(final Map<String, AliasPaymentMethod> aliases) {
                progressView.setVisibility(View.GONE);

                // New listeners per load so their maps do not keep views from rows built by an
                // earlier load.
                methodSwitchListener = new PaymentMethodCheckedListener(new FutureCallback<String>() {
                    @Override
                    public void onSuccess(final String notUsed) {
                        DialogUtils.showToast(PaymentSettingsActivity.this, getString(R.string.default_method_selected_message));
                    }

                    @Override
                    public void onFailure(final Throwable error) {
                        showError(null, getText(R.string.error_storing_alias).toString(), error);
                    }
                });

                // After a delete, remove mode is left and the menu item reset to its delete icon;
                // the reload then builds fresh rows with toggles visible and delete icons as
                // inflated.
                removeClickListener = new DeletePaymentListener(PaymentSettingsActivity.this, new FutureCallback<String>() {
                    @Override
                    public void onSuccess(final String notUsed) {
                        removeMode = false;
                        removeMenuItem.setTitle("");
                        removeMenuItem.setIcon(android.R.drawable.ic_menu_delete);
                        loadPaymentMethods();
                    }

                    @Override
                    public void onFailure(final Throwable error) {
                        showError(null, getText(R.string.error_storing_alias).toString(), error);
                    }
                });

                // The default entry is removed before counting, so a map holding only that entry
                // shows the empty state. Example: "defaultAliasData" plus two aliases gives two
                // rows, and the row whose alias string equals the default's alias is shown
                // checked.
                String defaultAlias = null;
                final AliasPaymentMethod defaultAliasData = aliases.get("defaultAliasData");
                aliases.remove("defaultAliasData");
                if (defaultAliasData != null) {
                    defaultAlias = defaultAliasData.alias;
                }
                // No aliases: setEmptyState shows the empty view and hides the remove item, and no
                // rows are built.
                if (aliases.size() <= 0) {
                    setEmptyState(true);
                    return;
                }

                paymentMethodSection.setVisibility(View.VISIBLE);
                paymentMethodList.removeAllViews();

                paymentMethods = new ArrayList<AliasPaymentMethod>(aliases.values());

                // The loop bound uses the map size, which equals the list size since the list was
                // copied from the map's values.
                for (int i = 0; i < aliases.size(); i++) {
                    ViewGroup viewGroup = paymentMethodList;
                    final AliasPaymentMethod alias = paymentMethods.get(i);
                    LayoutInflater inflater = getLayoutInflater();
                    View listItem = inflater.inflate(R.layout.payment_method_item, null);
                    ImageView paymentMethodImageView = (ImageView) listItem.findViewById(R.id.paymentMethodItemImage);
                    TextView paymentMethodDisplayData = (TextView) listItem.findViewById(R.id.paymentMethodItemDisplayData);
                    CompoundButton isDefaultToggleButton = (CompoundButton) listItem.findViewById(R.id.paymentMethodItemDefaultMethod);
                    View deleteIcon = listItem.findViewById(R.id.paymentMethodRemove);

                    // Expiry is checked against the current time; an expired row only gets the
                    // extra error text and keeps its toggle and delete icon.
                    if (PaymentMethodStorage.isExpired(alias, new Date(System.currentTimeMillis()))) {
                        listItem.findViewById(R.id.paymentMethodExpiredErrorText).setVisibility(View.VISIBLE);
                    }

                    String displayString = ViewHelpers.getPaymentMethodName(alias);
                    if (displayString != null) {
                        paymentMethodDisplayData.setText(displayString);
                    }
                    int logo = ViewHelpers.getPaymentLogoResId(alias);
                    // -1 means ViewHelpers has no logo for this alias; INVISIBLE rather than GONE
                    // keeps the image's space so rows stay aligned.
                    if (logo != -1) {
                        paymentMethodImageView.setImageResource(logo);
                    } else {
                        paymentMethodImageView.setVisibility(View.INVISIBLE);
                    }
                    // Set before the listener is attached, so marking the default here does not
                    // trigger a save; a null defaultAlias leaves every toggle unchecked.
                    isDefaultToggleButton.setChecked(alias.alias.equals(defaultAlias));
                    // These maps let the shared listeners find the alias behind the clicked view
                    // and let remove mode reach every row's views.
                    methodSwitchListener.dataByButton.put(isDefaultToggleButton, alias);
                    isDefaultToggleButton.setOnCheckedChangeListener(methodSwitchListener);

                    removeClickListener.dataByView.put(deleteIcon, alias);
                    deleteIcon.setOnClickListener(removeClickListener);

                    viewGroup.addView(listItem);
                }
                // Reached only when at least one row was built, so the remove item appears only
                // with rows to delete.
                setRemoveMenuVisible(true);
                promptContainer.setVisibility(View.VISIBLE);
                final CompoundButton promptbutton = (CompoundButton) findViewById(R.id.paymentSettingsPromptButton);
                // The listener is attached before setChecked below, so if restoring the stored
                // value changes the button's state, the same value is written back to
                // "alwaysPromptForPaymentMethod".
                promptbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        TicketsApplication.getInstance().getPaymentMethodStorage().sharedPreferences.putBoolean("alwaysPromptForPaymentMethod", isChecked);
                    }
                });
                promptbutton.setChecked(TicketsApplication.getInstance().getPaymentMethodStorage().isAlwaysPrompt());

            }

            @Override
            public void onFailure(final Throwable error) {
                // On a failed read the global error is shown, progress hidden and the empty layout
                // used, which also hides the remove item.
                showError(
                        null,
                        TicketsApplication.getInstance().getResources().getString(R.string.error_global_message),
                        error);

                progressView.setVisibility(View.GONE);
                setEmptyState(true);
            }

        });
    }

    /**
     * Shows either the empty view or the prompt and list section, never both, and clears the rows
     * in both cases; the remove item follows the opposite of isEmpty.
     */
    public final void setEmptyState(final boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        promptContainer.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        paymentMethodSection.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        setRemoveMenuVisible(!isEmpty);
        paymentMethodList.removeAllViews();
    }

    @Override
    public void onPause() {
        try {
            if (ViewHelpers.isValidEmail(emailEditText.getText())) {
                saveEmail(false);
            }
            String password = passwordEditText.getText().toString();
            String passwordRepeat = passwordConfirmEditText.getText().toString();
            // Example: "abcd" twice is saved; "abc" twice is too short; "abcd" and "abce" do not
            // match. savePassword still requires the password switch to be on.
            if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordRepeat) && password.equals(passwordRepeat)
                    && password.length() >= 4) {
                savePassword(false);
            }
            KeyboardUtils.hideKeyboard(emailEditText);
            KeyboardUtils.hideKeyboard(passwordEditText);
            KeyboardUtils.hideKeyboard(passwordConfirmEditText);
        } catch (RuntimeException e) {
            // ignored, the activity is paused anyway
        }
        super.onPause();
    }

    /**
     * Writes the field as it stands without validating it; both callers check the email first.
     */
    private void saveEmail(final boolean showToast) {
        if (emailSwitch.isChecked()) {
            preferences.putString("registrationEmail", emailEditText.getText().toString());
            preferences.putBoolean("usesRegistrationEmail", true);
            if (showToast) {
                DialogUtils.showToast(this, getString(R.string.email_saved));
            }
        }
    }

    /**
     * Stores a hash of the entered password under "password" in the encrypted storage. A blank
     * password makes Preconditions throw IllegalArgumentException, which is not caught here; on a
     * StorageException the fields and hasPassword stay as they were.
     */
    private void savePassword(final boolean showToast) {
        if (!passwordSwitch.isChecked()) {
            return;
        }
        String passwordString = passwordEditText.getText().toString();

        try {
            PaymentMethodStorage storage = TicketsApplication.getInstance().getPaymentMethodStorage();
            Preconditions.checkArgument(!StringUtils.isBlank(passwordString), "Password can not be null or empty");
            String encodedPassword = PaymentMethodStorage.hashPassword(passwordString);
            storage.encryptedStorage.setValue("password", encodedPassword);
        } catch (StorageException e) {
            Log.e("PaymentSettings", "Error storing password", e);
            return;
        }
        hasPassword = true;
        // After a successful save the entry fields are hidden and emptied, so the typed password
        // no longer sits in them.
        passwordHolder.setVisibility(View.GONE);
        passwordEditText.setText("");
        passwordConfirmEditText.setText("");
        if (showToast) {
            DialogUtils.showToast(this, getString(R.string.password_saved));
        }
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        int id = buttonView.getId();

        if (id == R.id.registerEmailSwitch) {
            ViewHelpers.setVisibilitySafe(emailEditText, isChecked ? View.VISIBLE : View.GONE);
            // Either direction removes "usesRegistrationEmail"; saveEmail sets it again only when
            // an email is saved with the switch on, so an unchecked switch is not restored as
            // checked by the next onCreate.
            preferences.remove("usesRegistrationEmail");
        } else if (id == R.id.registerPasswordSwitch) {
            // Re-read from storage so the branches below act on the stored state, not on the
            // cached field.
            hasPassword = TicketsApplication.getInstance().getPaymentMethodStorage().hasPassword();
            // Turning the switch off while a password is stored requires it to be confirmed. The
            // first listener passed to showPasswordDialog checks the entered password: a match
            // clears it, hides the entry fields and dismisses the dialog; a mismatch puts an error
            // on the field and does not dismiss it here.
            if (!isChecked && hasPassword) {
                DialogUtils.showPasswordDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        EditText editText = (EditText) dialog.findViewById(R.id.passwordDialogPasswordEditText);
                        String passwordString = editText.getText().toString();
                        if (TicketsApplication.getInstance().getPaymentMethodStorage().checkPassword(passwordString)) {
                            try {
                                TicketsApplication.getInstance().getPaymentMethodStorage().clearPassword();
                            } catch (StorageException e) {
                                Log.e("PaymentSettings", "Error removing password", e);
                                return;
                            }
                            ViewHelpers.setVisibilitySafe(passwordHolder, View.GONE);
                            hasPassword = false;
                            dialogInterface.dismiss();
                        } else {
                            editText.setError(getString(R.string.invalid_password));
                        }

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Turns the switch back on; with a password still stored, that re-enters
                        // onCheckedChanged in the branch that keeps the entry fields hidden.
                        ViewHelpers.setVisibilitySafe(passwordHolder, View.GONE);
                        passwordSwitch.setChecked(true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Keeps the switch on and offers a reset that deletes every stored alias
                        // and then the password.
                        dialog.dismiss();
                        passwordSwitch.setChecked(true);
                        // offer to reset the password together with the stored payment methods
                        DialogUtils
                                .createPasswordResetDialog(PaymentSettingsActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        TaskExecutor.getInstance().submit(new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                // Aliases are cleared first as a TaskExecutor task;
                                                // the password is cleared only after that succeeds.
                                                TicketsApplication.getInstance().getPaymentMethodStorage().clearAliases();
                                                return null;
                                            }
                                        }).addCallback(new ResultCallback<Void>(PaymentSettingsActivity.this) {

                                            @Override
                                            public void onResult(final Void result) {
                                                try {
                                                    TicketsApplication.getInstance().getPaymentMethodStorage().clearPassword();
                                                } catch (StorageException e) {
                                                    Log.e("PaymentSettings", "Error removing password", e);
                                                    // If clearing the password fails after the aliases
                                                    // were already removed, the failure is routed to
                                                    // onError so the reset error is shown.
                                                    onError(e);
                                                    return;
                                                }
                                                // Storage no longer holds a password here, so this
                                                // re-entry of onCheckedChanged takes the branch that
                                                // hides the entry fields and opens no dialog.
                                                passwordSwitch.setChecked(false);
                                                setEmptyState(true);
                                                DialogUtils.showToast(PaymentSettingsActivity.this,
                                                        getString(R.string.password_and_payment_method_reset));
                                            }

                                            @Override
                                            public void onError(final Throwable error) {
                                                showError(
                                                        null,
                                                        getString(R.string.error_resetting_payment),
                                                        error);
                                            }
                                        });
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // doNothing
                                    }
                                }).show();
                    }
                });
            } else if (isChecked && !hasPassword) {
                // Switching on without a stored password reveals the entry fields; the password is
                // then saved by the confirm field's editor action or by onPause.
                ViewHelpers.setVisibilitySafe(passwordHolder, View.VISIBLE);
            } else {
                ViewHelpers.setVisibilitySafe(passwordHolder, View.GONE);
            }
        }
    }

    @Override
    public final void onClick(final View v) {

        // Starts a DataTransPayment flow to register a new method; a chosen alias is saved as a
        // TaskExecutor task, then the list reloads.
        if (v.getId() == R.id.settingsRegisterPaymentMethod) {
            new DataTransPayment(this, new PaymentHandler() {
                @Override
                public void onPaymentMethodSelected(final String orderNumber, final AliasPaymentMethod aliasData) {
                    // store data
                    TaskExecutor.getInstance().submit(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            TicketsApplication.getInstance().getPaymentMethodStorage().saveAlias(aliasData);
                            return null;
                        }
                    }).addCallback(new FutureCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            loadPaymentMethods();
                            // Switches to the list layout right after the reload is started, so
                            // the section and prompt show even if the list was empty before.
                            setEmptyState(false);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            showError(getText(R.string.error).toString(), getText(R.string.error_storing_alias).toString(),
                                    error);
                        }
                    });
                }

                @Override
                public void onVerified(final String errorText, final boolean errorAnyway) {
                    // Verification errors are shown under the generic error title with no
                    // throwable.
                    showError(getText(R.string.error).toString(), errorText, null);
                }

                @Override
                public void onCancel() {
                    // Nothing to do here
                }
            }).startPayment(this, null, 1.0f, null, true);
        }
    }

    /**
     * One listener class for both password fields; confirm picks whether the action only validates
     * or also saves.
     */
    private class PasswordEditorListener implements TextView.OnEditorActionListener {

        private final boolean confirm;

        private PasswordEditorListener(boolean confirm) {
            this.confirm = confirm;
        }

        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // && binds tighter than ||, so the Enter key is tested only when an event is present,
            // while Done and Next are matched by action id alone.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (confirm) {
                    // The confirm field always consumes the action; only when validation passes is
                    // the password saved with a toast and the keyboard hidden.
                    if (ViewHelpers.validatePassword(passwordEditText, passwordConfirmEditText, passwordSwitch, true)) {
                        savePassword(true);
                        KeyboardUtils.hideKeyboard(passwordConfirmEditText);
                    }
                    return true;
                } else {
                    // The first field lets the action continue, for example moving to the confirm
                    // field, only when validation passes; otherwise it consumes the action so
                    // focus stays.
                    if (ViewHelpers.validatePassword(passwordEditText, passwordConfirmEditText, passwordSwitch, false)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * The parameter is the visibility to apply: true shows the remove item, false hides it.
     */
    private void setRemoveMenuVisible(final boolean isEmpty) {
        if (removeMenuItem != null) {
            removeMenuItem.setVisible(isEmpty);
        } else {
            // the menu is not created yet; onCreateOptionsMenu sends the message to this handler
            menuHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message msg) {
                    // Only the latest deferred value is applied, since each call replaces
                    // menuHandler; a Handler built this way uses the Looper of the thread that
                    // creates it.
                    removeMenuItem.setVisible(isEmpty);
                    return true;
                }
            });
        }
    }

}
