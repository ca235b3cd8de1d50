/*
 * Pairs a phone number field with a country spinner and a text-message verification switch, and
 * keeps one validity flag, phoneValid, in step with both. Each text edit, each spinner selection
 * and each call to setRequired runs numberChanged, which recomputes the flag through checkNumber
 * and then reports the flag, the country and the trimmed text to the delegate once both exist.
 * Leaving the field runs validate instead, which also sets the error row, and then passes the
 * delegate the text and the last auto-fill flag. The country list is filled in the constructor and
 * can be refilled later, and each fill picks a default country.
 */
package com.intuit.spc.authorization.ui.common.view.phoneinput;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.intuit.iip.common.util.CountryUtil;
import com.intuit.iip.common.util.PhoneInputUtil;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.Country;
import com.intuit.spc.authorization.ui.CountryAdapter;
import com.intuit.spc.authorization.ui.common.view.BaseInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone number with its country, and the switch that asks for the number to be verified by text
 * message. The number is valid when it is empty and not required, or when it is a valid number of
 * the selected country. Changes, leaving the field and its keyboard action go to the
 * {@link PhoneInputDelegate}.
 */
public class PhoneInputView extends BaseInputView {
    private final TypeFacedEditText editText;
    private final Spinner countrySpinner;
    private final Switch verifySwitch;
    private final TextView messagingRateTextView;
    /**
     * Backs the spinner's adapter, and spinner positions index straight into it, so it is cleared
     * and refilled in place rather than replaced.
     */
    private final List<Country> countries = new ArrayList<>();
    /**
     * Null until a country is selected; while it is null, numberChanged reports nothing and
     * checkNumber marks any non-empty number invalid.
     */
    private Country selectedCountry;
    private PhoneInputDelegate delegate;
    private boolean required;
    private boolean verificationForced;
    /**
     * Starts true, so isValid answers true before any check; every checkNumber run overwrites it,
     * and setPhoneValid can override it until the next run.
     */
    private boolean phoneValid = true;
    /**
     * Holds the last value from the field's focus-out text listener, and is passed to the delegate
     * when focus leaves.
     */
    private boolean wasAutoFilled;
    private String screenId;
    private String offeringId;

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_phone_input, this);
        editText = findViewById(R.id.phone_edit_text);
        countrySpinner = findViewById(R.id.phone_country_spinner);
        verifySwitch = findViewById(R.id.verify_Switch);
        messagingRateTextView = findViewById(R.id.messaging_rate_text_view);
        // The first fill offers every country and selects a default, so selectedCountry is set
        // whenever the country file yields at least one country.
        setAppDefinedAllowedCountryIso2Codes(null);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid in countries because the adapter was built on that same
                // list.
                selectedCountry = countries.get(position);
                numberChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                numberChanged();
            }
        });
        editText.setOnFocusOutTextChangedListener((field, text, autoFilled) -> wasAutoFilled = autoFilled);
        // On losing focus the number is validated first, so the error row and isValid are already
        // current when the delegate's onPhoneFocusOut runs; null text is passed as an empty
        // string.
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                validate();
                if (delegate != null) {
                    delegate.onPhoneFocusOut(editText.getText() == null ? "" : editText.getText(), wasAutoFilled);
                }
            }
        });
        // Consumes only the Done action, and only when the delegate answers that it handled it;
        // otherwise false lets the keyboard's default handling go on.
        editText.setOnEditorActionListener((view, actionId, event) ->
                actionId == EditorInfo.IME_ACTION_DONE && delegate != null
                        && delegate.handlePhoneEditorAction(BaseAuthorizationClientActivityFragment.EditFieldType.PHONE));
    }

    @NonNull
    @Override
    protected TypeFacedEditText getEditTextField() {
        return editText;
    }

    public TypeFacedEditText getEditText() {
        return editText;
    }

    public void setDelegate(PhoneInputDelegate delegate) {
        this.delegate = delegate;
    }

    public PhoneInputDelegate getDelegate() {
        return delegate;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public void setOfferingId(String offeringId) {
        this.offeringId = offeringId;
    }

    public void setRequired(boolean required) {
        this.required = required;
        // Rechecks at once, because an empty number is valid exactly when it is not required, and
        // tells the delegate the new result.
        numberChanged();
    }

    /** A forced verification leaves the user no choice: the switch is on and cannot be turned off. */
    public void setVerificationForced(boolean verificationForced) {
        this.verificationForced = verificationForced;
        // Turning forcing off enables the switch again but leaves it checked, so the user has to
        // uncheck it.
        if (verificationForced) {
            verifySwitch.setChecked(true);
        }
        verifySwitch.setEnabled(!verificationForced);
    }

    public boolean isVerificationForced() {
        return verificationForced;
    }

    public boolean isVerificationRequired() {
        return verifySwitch.isChecked();
    }

    public void uncheckVerificationSwitch() {
        verifySwitch.setChecked(false);
    }

    /** A number is verified when there is one and the switch asks for it. */
    public boolean shouldVerifyPhone() {
        // A forced verification counts even if the switch was unchecked afterwards through
        // uncheckVerificationSwitch; an empty field never asks for verification.
        return !getFormattedNationalNumber().isEmpty() && (verificationForced || verifySwitch.isChecked());
    }

    public boolean doesSelectedCountrySupportSms() {
        return selectedCountry != null && PhoneInputUtil.INSTANCE.isSmsSupportedForCountry(selectedCountry);
    }

    public void setEditTextHint(@StringRes int hint) {
        editText.setHint(hint);
    }

    public void setMessagingRateTextResource(@StringRes int text) {
        messagingRateTextView.setText(text);
    }

    public void setMessagingRateTextDisplayed(boolean displayed) {
        messagingRateTextView.setVisibility(displayed ? VISIBLE : GONE);
    }

    /** The countries offered: those of the codes given, or every country when none are. */
    public void setAppDefinedAllowedCountryIso2Codes(@Nullable List<String> iso2Codes) {
        List<Country> all = CountryUtil.INSTANCE.readSortedCountryListFromFile(getContext());
        countries.clear();
        // Null and an empty list both mean no restriction: null or [] offer every country, while
        // ["US", "CA"] offers what filterCountryList keeps of the sorted list.
        countries.addAll(iso2Codes == null || iso2Codes.isEmpty() ? all : CountryUtil.INSTANCE.filterCountryList(all, iso2Codes));
        CountryAdapter adapter = new CountryAdapter(getContext(), countries);
        adapter.setUseCountryNameForView(true);
        countrySpinner.setAdapter(adapter);
        String deviceCountry = PhoneInputUtil.INSTANCE.getPhoneCountryCode(getContext());
        Country preferred = null;
        // The device's country wins wherever it stands; US is taken only while nothing has been
        // chosen yet. With [CA, FR, US] and device FR, FR is picked and US is skipped; with [DE,
        // US, ZA] and device ZA, US is picked first and then replaced by ZA; with no match, US.
        for (Country country : countries) {
            if (country.getIso2() != null && (country.getIso2().equalsIgnoreCase(deviceCountry) || (preferred == null && "US".equals(country.getIso2())))) {
                preferred = country;
            }
        }
        // Falls back to the first country; with an empty list this passes null, which
        // selectCountry ignores.
        selectCountry(preferred != null ? preferred : countries.isEmpty() ? null : countries.get(0));
    }

    public void selectCountry(@Nullable Country country) {
        // A country that is not in the list, or null, gives -1 and is ignored, leaving the current
        // selection unchanged; otherwise selectedCountry is set at once, before any spinner
        // callback.
        int position = countries.indexOf(country);
        if (position >= 0) {
            selectedCountry = country;
            countrySpinner.setSelection(position);
        }
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    /** Fills in [number]; one in international form ("+...") also picks its country. */
    public void setPhoneNumber(@Nullable String number) {
        if (number == null) {
            return;
        }
        // Only a number with a leading plus can be parsed with a null region. For example
        // "+14155550100" selects the country that countryFromPhone finds and leaves "4155550100"
        // in the field.
        if (number.startsWith("+")) {
            selectCountry(PhoneInputUtil.INSTANCE.countryFromPhone(number, countries));
            try {
                Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, null);
                number = PhoneNumberUtil.getInstance().getNationalSignificantNumber(parsed);
            } catch (Exception e) {
                // Not a number libphonenumber reads: it stays as given.
            }
        }
        // Setting the text fires the watcher, so numberChanged rechecks the number and tells the
        // delegate.
        editText.setText(number);
    }

    public String getFormattedNationalNumber() {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /** The number in international form, e.g. "+14155550100". */
    public String getUnformattedNumberWithCountryCode() {
        // Keeps only digits, so "(415) 555-0100" becomes "4155550100", then prefixes the country's
        // getCountryCode() unchanged; with no country only the digits remain.
        String digits = getFormattedNationalNumber().replaceAll("[^0-9]", "");
        return (selectedCountry == null ? "" : selectedCountry.getCountryCode()) + digits;
    }

    public void setPhoneValid(boolean phoneValid) {
        this.phoneValid = phoneValid;
    }

    public boolean isValid() {
        return phoneValid;
    }

    public void clearEditTextFocus() {
        editText.clearFocus();
    }

    /** Checks the number and shows whether it passed. */
    public void validate() {
        checkNumber();
        // An invalid number wins: a required empty field shows the error, an optional empty one
        // returns to the default look, and a valid non-empty number shows passed.
        if (!phoneValid) {
            setEditTextFieldErrorRowDisplayState(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR, R.string.invalid_phone_number);
        } else if (getFormattedNationalNumber().isEmpty()) {
            setEditTextFieldErrorRowDisplayState(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT);
        } else {
            setEditTextFieldErrorRowDisplayState(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED);
        }
    }

    private void numberChanged() {
        checkNumber();
        // The flag is updated even when nothing can be reported yet for lack of a delegate or a
        // country.
        if (delegate != null && selectedCountry != null) {
            delegate.phoneNumberChanged(phoneValid, selectedCountry, getFormattedNationalNumber());
        }
    }

    /** Sets whether the number is valid for the selected country (the delegate is told by numberChanged, not here). */
    private void checkNumber() {
        String number = getFormattedNationalNumber();
        if (number.isEmpty()) {
            phoneValid = !required;
        } else {
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                // The selected country is the parsing region, so a national number such as
                // "4155550100" with US is read as a US number; a number with its own "+" code
                // still has to belong to the selected region to count as valid.
                phoneValid = selectedCountry != null && util.isValidNumberForRegion(util.parse(number, selectedCountry.getIso2()), selectedCountry.getIso2());
            } catch (Exception e) {
                // Any parse failure makes the number invalid rather than reaching the caller.
                phoneValid = false;
            }
        }
    }
}
