/*
 * Builds the phone-number form field view and wires it to a PhoneFieldViewModel. Construction
 * inflates the layout and applies the base text-field setup. When the view model offers more than
 * one country, it seeds the default country from the device and binds the country spinner both
 * ways: view model LiveData drives the adapter, the selection and the dialing-code label, while
 * spinner selections flow back through countryIndexChanged. The view model also drives the
 * rate-message text and the verification switch's state and visibility.
 */
package com.intuit.iip.common.form.fields.text.phone

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.intuit.iip.common.AllCountries
import com.intuit.iip.common.form.fields.text.BaseTextFieldLayout
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.databinding.FormPhoneInputBinding
import com.intuit.spc.authorization.ui.CountryAdapter

@SuppressLint("ViewConstructor")
class PhoneFieldLayout(
    private val fieldViewModel: PhoneFieldViewModel,
    context: Context
) : BaseTextFieldLayout(fieldViewModel, context) {
    /**
     * Inflating with this as root attaches the layout to this view; because this initializer runs
     * before the init block, the view getters below already return bound views when
     * configureBaseView is called.
     */
    private val binding = FormPhoneInputBinding.bind(
        LinearLayout.inflate(context, R.layout.form_phone_input, this)
    )

    override val editText: EditText
        get() = binding.phoneEditText

    override val labelTextView: TextView
        get() = binding.labelTextView

    override val errorView: View
        get() = binding.errorLayout

    override val errorTextView: TextView
        get() = binding.errorTextView

    init {
        configureBaseView()

        // The flag is true only when the view model resolved more than one default country; with a
        // single country the whole country row is hidden instead.
        if (fieldViewModel.showCountryPicker) {
            val showMoreText = context.getString(R.string.sign_up_phone_show_more)
            // Setting the text rebuilds the view model's country list, so the trailing show-more
            // entry gets this label.
            fieldViewModel.setShowMoreText(showMoreText)

            // Use the device's phone country code as the default country when it is known
            val countryIso2Code = PhoneInputUtil.getPhoneCountryCode(context)
            // The match on iso2 ignores case; when nothing matches, the view model keeps its first
            // configured default.
            val country = AllCountries.countries.find { it.iso2.equals(countryIso2Code, ignoreCase = true) }
            if (country != null) {
                fieldViewModel.setDefaultCountry(country)
            }

            val countryListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    fieldViewModel.countryIndexChanged(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

            fieldViewModel.countryListLiveData.observe(
                this,
                Observer { countryList ->
                    binding.countrySpinner.onItemSelectedListener = null
                    // The listener is detached around the adapter swap and selection so this
                    // programmatic selection is not reported back to countryIndexChanged as a user
                    // pick.
                    binding.countrySpinner.adapter = CountryAdapter(context, countryList)
                    // Falls back to the first entry when no index has been published.
                    binding.countrySpinner.setSelection(fieldViewModel.selectedCountryIndex.value ?: 0)
                    binding.countrySpinner.onItemSelectedListener = countryListener
                }
            )

            fieldViewModel.country.observe(
                this,
                Observer { country ->
                    binding.countryCodeTextView.text = country.countryCode
                }
            )

            fieldViewModel.selectedCountryIndex.observe(
                this,
                Observer { index ->
                    binding.countrySpinner.onItemSelectedListener = null
                    // Detaching the listener keeps the view model's own index update from echoing
                    // back as a fresh selection.
                    binding.countrySpinner.setSelection(index)
                    binding.countrySpinner.onItemSelectedListener = countryListener
                }
            )

            fieldViewModel.openCountryPicker.observe(
                this,
                Observer {
                    // Opens the spinner dropdown, which the view model requests right after the
                    // show-more entry has expanded the list to every country.
                    binding.countrySpinner.performClick()
                }
            )
        } else {
            binding.countryLayout.visibility = View.GONE
        }

        // message is a string resource id; when it is null the rate text view is hidden.
        fieldViewModel.message?.let { binding.messagingRateTextView.setText(it) } ?: run {
            binding.messagingRateTextView.visibility = View.GONE
        }

        // Defaults to on when the view model has no value yet.
        binding.verificationSwitch.isChecked = fieldViewModel.verificationOn.value ?: true
        binding.verificationSwitch.setOnCheckedChangeListener { _, _ ->
            fieldViewModel.verificationSwitchChanged(binding.verificationSwitch.isChecked)
        }

        fieldViewModel.verificationShown.observe(
            this,
            Observer {
                // The view model only sets this true when the switch is enabled and the entered
                // number is valid and non-empty.
                binding.verificationSwitch.visibility = if (it) View.VISIBLE else View.GONE
            }
        )
    }
}
