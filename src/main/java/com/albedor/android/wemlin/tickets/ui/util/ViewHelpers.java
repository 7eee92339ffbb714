package com.albedor.android.wemlin.tickets.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import ch.net.session.i;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.payment.alias.PostFinanceAlias;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to contain methods used in several places in the code.
 */
public final class ViewHelpers {

    /**
     * Returns pixels from the density independent pixels.
     *
     * @param context Context to which the density is related
     * @param dp Density independent pixels to be converted to pixels
     * @return Pixels to display the dimension at
     */
    public static int dipToPx(final Context context, final float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The result is truncated, not rounded: 10 dp at density 1.5 gives 15 px, and 1 dp at
        // density 0.75 gives 0 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Update the specified {@link TextView} by incrementing or decrementing the value in the 
     * text view depending on the value of {@code isIncrement} flag.
     *
     * @param counterTextView the text view to be changed
     * @param isIncrement Increments the counter if set to <code>true</code>; decrements the counter 
     *                    otherwise
     * @param decrementButton decrement button will be disabled if counter is set to zero. If the
     *                        button is null, its state is ignored
     */
    public static void changeCounter(final TextView counterTextView, final boolean isIncrement, final Button decrementButton) {
        // Empty or non-numeric text throws NumberFormatException. It is caught, and the text and
        // button are left unchanged.
        try {
            if (counterTextView != null && counterTextView.getText() != null) {
                int counter = Integer.parseInt(counterTextView.getText().toString());
                if (isIncrement) {
                    // The counter is kept between 0 and 8. A value above 8 becomes 8 on increment,
                    // and one below 0 becomes 0 on decrement.
                    if (counter < 8) {
                        counter += 1;
                        counterTextView.setText(String.valueOf(counter));
                    } else {
                        counterTextView.setText("8");
                    }
                } else {
                    if (counter > 0) {
                        counter -= 1;
                        counterTextView.setText(String.valueOf(counter));
                    } else {
                        counterTextView.setText("0");
                    }
                }
                // The button follows the parsed counter, not the clamped text. Text 10 incremented
                // shows 8 with the button enabled; text -3 decremented shows 0 with it disabled.
                if (decrementButton != null) {
                    if (counter > 0) {
                        decrementButton.setEnabled(true);
                    } else {
                        decrementButton.setEnabled(false);
                    }
                }
            }
        } catch (NumberFormatException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("The text view does not contain number. TextView data: ");
            sb.append(counterTextView.getText());
        }
    }

    /**
     * @param textView Text view from which to extract number.
     * @return Number from text view.
     */
    public static int getNumber(final TextView textView) {
        // Throws NumberFormatException for empty text, surrounding whitespace or a value outside
        // the int range.
        return Integer.parseInt(textView.getText().toString());
    }

    /**
     * Check if the specified text view is either empty, null or does not have text returns {@code true}.
     * @param textView The text view to be tested.
     * @return {@code true} if the specified textView is empty, null or does not have any text {@code false} otherwise.
     */
    private static boolean isTextEmpty(final TextView textView) {
        // A null view or null text counts as empty.
        boolean isTextEmpty = true;
        if (textView != null) {
            CharSequence chSeq = textView.getText();
            if (chSeq != null) {
                isTextEmpty = TextUtils.isEmpty(chSeq);
            }
        }
        return isTextEmpty;
    }

    /**
     * Build html file name for the given language. Falls back to German if the language is
     * neither English nor French.
     *
     * @param fileName name of the file for which to build full path
     * @param language Language code used for building html file name
     * @return html file name
     */
    public static String buildHtmlFileName(final String fileName, final String language) {
        String baseName;
        // Matching ignores case, and null or any other language falls back to German. No separator
        // is added: "terms_" with "FR" gives "terms_fr.html".
        if (language != null && "en".equals(language.toLowerCase())) {
            baseName = "en";
        } else if (language != null && "fr".equals(language.toLowerCase())) {
            baseName = "fr";
        } else {
            baseName = "de";
        }
        return fileName + baseName + ".html";
    }

    /**
     *
     * @param email text to validate
     * @return true if the text is a valid email address. Return false otherwise/
     */
    public static boolean isValidEmail(final CharSequence email) {
        boolean result = false;
        if (email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            String emailStr = email.toString();
            // The local part is the text before the first '@'. The pattern match guarantees it is
            // non-empty, so the charAt calls below cannot fail.
            String subEmailStr = emailStr.split("@")[0];
            if (StringUtils.isNotBlank(subEmailStr)) {
                // The local part must start and end with a letter or digit, so a leading or
                // trailing dot, dash or underscore is rejected.
                boolean firstIsLetterOrNumeric = Character.isLetterOrDigit(subEmailStr.charAt(0));
                boolean lastIsLetterOrNumeric = Character.isLetterOrDigit(subEmailStr.charAt(subEmailStr.length() - 1));
                result = firstIsLetterOrNumeric && lastIsLetterOrNumeric;
            }
        }
        return result;
    }

    /**
     * Sets the visibility to the given view object.
     *
     * @param view       View object to set visibility.
     * @param visibility Visibility value.
     */
    public static void setVisibilitySafe(final View view, final int visibility) {
        // A null view is ignored. Any value other than the three View constants is logged and not
        // applied.
        if (view != null) {
            if (visibility == View.INVISIBLE || visibility == View.VISIBLE || visibility == View.GONE) {
                view.setVisibility(visibility);
            } else {
                Log.e("UiUtils",
                        "Invalid visibility passed to the method. Visibility can be View.VISIBLE, View.INVISIBLE or View.GONE. Passed value was " +
                                visibility);
            }
        }
    }

    /**
     * Validates email edit text.
     *
     * @param etEmail        Email edit text object.
     * @param cbEmail        Email check box object.
     * @return Validation result.
     */
    public static boolean validateEmail(final EditText etEmail, final CompoundButton cbEmail) {
        boolean isValid = true;
        // Validation only applies when the check box is checked; otherwise the field counts as
        // valid. Any old error is cleared first, so a corrected field loses it.
        if (cbEmail != null && cbEmail.isChecked() && etEmail != null) {
            etEmail.setError(null);
            // Emptiness is checked first, so an empty field gets its own message instead of the
            // invalid-format one.
            if (isTextEmpty(etEmail)) {
                isValid = false;
                String error = TicketsApplication.getInstance().getResources().getString(R.string.registration_email_error_empty);
                etEmail.setError(error);
            } else if (!ViewHelpers.isValidEmail(etEmail.getText())) {
                isValid = false;
                String error = TicketsApplication.getInstance().getResources().getString(R.string.registration_email_error_invalid);
                etEmail.setError(error);
            }
        }
        return isValid;
    }

    /**
     * Validates password and confirm password edit texts.
     *
     * @param etPassword        Password edit text object.
     * @param etConfirmPassword Password again edit text object.
     * @param cbEmail           Check box that enables the password validation.
     * @param newAccount        Whether the confirmation field is validated as well.
     * @return Validation result.
     */
    public static boolean validatePassword(final EditText etPassword, final EditText etConfirmPassword,
                                           final CompoundButton cbEmail, final boolean newAccount) {
        boolean isValid = true;
        // Checks run in order: empty, then shorter than 4 characters, then, for new accounts only,
        // a missing or differing confirmation. Only the first failing check sets errors. A
        // 3-character password fails and a 4-character one passes.
        if (cbEmail != null && cbEmail.isChecked() && etPassword != null && etConfirmPassword != null) {
            etPassword.setError(null);
            etConfirmPassword.setError(null);
            if (isTextEmpty(etPassword)) {
                isValid = false;
                final String errorString =
                        TicketsApplication.getInstance().getResources().getString(R.string.registration_password_error_nopass);
                etPassword.setError(errorString);
                etPassword.requestFocus();
                // The confirmation field gets the error only when it fails the same check.
                if (isTextEmpty(etConfirmPassword)) {
                    etConfirmPassword.setError(errorString);
                }
            } else if (etPassword.getText().length() < 4) {
                isValid = false;
                final String errorString =
                        TicketsApplication.getInstance().getResources().getString(R.string.registration_password_error_tooshort);

                etPassword.setError(errorString);
                if (etConfirmPassword.getText().length() < 4) {
                    etConfirmPassword.setError(errorString);
                }
                etPassword.requestFocus();
            } else if (newAccount) {
                // The confirmation is only required and compared for new accounts.
                if (isTextEmpty(etConfirmPassword)) {
                    isValid = false;
                    final String error = TicketsApplication.getInstance().getResources().getString(
                            R.string.registration_password_error_noconfirm);
                    etConfirmPassword.setError(error);
                } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    isValid = false;
                    final String errorString =
                            TicketsApplication.getInstance().getResources().getString(R.string.registration_password_error_nomatch);
                    etPassword.setError(errorString);
                    etConfirmPassword.setError(errorString);
                }
            }
        }
        return isValid;
    }

    /**
     * Changes the typeface of the given text views to bold.
     * @param textViews views to be changed
     */
    public static void setBoldTypeface(final TextView ... textViews) {
        for (int i = 0; i < textViews.length; i++) {
            TextView textView = textViews[i];
            if (textView != null) {
                textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            }
        }
    }

    /**
     * Creates indicator holder for validation state visualization.
     *
     * @param inflater layout inflater used for creating a view.
     * @return {@link View} inflated from the indicator holder layout.
     */
    public static View createIndicatorHolder(final LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout parameters are dropped. The caller
        // attaches the view.
        View indicatorHolderView = inflater.inflate(R.layout.layout_indicator_holder, null);
        return indicatorHolderView;
    }

    /**
     * @param selectedMethod Selected payment method.
     * @return Display string for selected payment.
     */
    public static String getPaymentMethodName(final AliasPaymentMethod selectedMethod) {
        String result;
        // Card and PostFinance aliases show their masked number. A null method throws
        // NullPointerException in the last branch.
        if (selectedMethod instanceof CreditCardAlias) {
            CreditCardAlias selectedCard = (CreditCardAlias) selectedMethod;
            result = selectedCard.maskedCardNumber;
        } else if (selectedMethod instanceof PostFinanceAlias) {
            result = ((PostFinanceAlias) selectedMethod).maskedCardNumber;
        } else {
            result = i.a(selectedMethod.type).m;
        }
        return result;
    }

    /**
     * @param selectedMethod Selected payment method.
     * @return Payment drawable resource ID.
     */
    public static int getPaymentLogoResId(final AliasPaymentMethod selectedMethod) {
        int selectedPaymentLogoId;
        // The PostFinanceAlias class is checked before the type, so such aliases get the
        // PostFinance logo whatever their type. A null method throws NullPointerException.
        if (selectedMethod instanceof PostFinanceAlias) {
            selectedPaymentLogoId = R.drawable.logo_payment_postfinance;
        } else {
            i method = i.a(selectedMethod.type);
            if (method.equals(i.a)) {
                selectedPaymentLogoId = R.drawable.logo_payment_visa;
            } else if (method.equals(i.e)) {
                selectedPaymentLogoId = R.drawable.logo_payment_myone;
            } else if (method.equals(i.b)) {
                selectedPaymentLogoId = R.drawable.logo_payment_mastercard;
            } else if (method.equals(i.i)) {
                selectedPaymentLogoId = R.drawable.logo_payment_easypay;
            } else if (method.equals(i.d)) {
                selectedPaymentLogoId = R.drawable.logo_payment_amex;
            } else if (method.equals(i.f) ||
                    method.equals(i.g)) {
                selectedPaymentLogoId = R.drawable.logo_payment_postfinance;
            } else {
                // -1 means no logo. Callers must check for it before using the value as a drawable
                // resource.
                selectedPaymentLogoId = -1;
            }
        }
        return selectedPaymentLogoId;
    }
}
