/*
 * Base for form text fields: binds a subclass-supplied EditText, label and optional error views to
 * an ITextFieldViewModel. configureBaseView first sets fixed attributes (label, hint, autofill,
 * length limit) and then registers listeners plus LiveData observers tied to this layout's
 * lifecycle. Typing goes to valueChanged, focus changes to focusIn or focusOut, and the IME Done
 * action to imeDone. Model changes to text, focus, editor action, visibility, icon and error flow
 * back into the views, with guards that keep model-driven changes from being echoed back.
 */
package com.intuit.iip.common.form.fields.text

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.iip.common.getColorAttribute
import com.intuit.iip.common.toDp
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.ui.common.view.LifecycleAwareLinearLayout

@SuppressLint("ViewConstructor")
abstract class BaseTextFieldLayout(private val fieldViewModel: ITextFieldViewModel, context: Context) : LifecycleAwareLinearLayout(context) {
    /**
     * Turned off while the hasFocus observer moves focus, so focus changes made by the model are
     * not reported back as focusIn or focusOut.
     */
    private var notifyViewModelFocusChange = true

    private val defaultLabelColor = ContextCompat.getColor(context, R.color.label_color)
    private val errorLabelColor = ContextCompat.getColor(context, R.color.edit_text_error_color)
    /**
     * Theme primary colour, used for the label while the field has focus and no error.
     */
    private val focusedLabelColor = getColorAttribute(R.attr.colorPrimary)

    /**
     * Reads the abstract view properties, so subclasses must call it once those views exist;
     * calling it from this class's init would see them uninitialised.
     */
    protected fun configureBaseView() {
        configureLabel()
        configureHintText()
        configureAutofillHint()
        configureMaxLength()
        bindText()
        bindFocus()
        bindEditorAction()
        bindVisibility()
        bindIcon()
        bindErrorMessage()
    }

    private fun configureLabel() {
        labelTextView.setText(fieldViewModel.label)
        updateLabelColor()
    }

    private fun configureHintText() {
        fieldViewModel.hint?.let { hintIdRes ->
            editText.setHint(hintIdRes)
        }
    }

    private fun configureAutofillHint() {
        // setAutofillHints exists only from API 26, so older devices get no autofill hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val autofillHintString = when (fieldViewModel.autofillHint) {
                AutofillHint.Default -> null
                AutofillHint.Username -> View.AUTOFILL_HINT_USERNAME
                AutofillHint.EmailAddress -> View.AUTOFILL_HINT_EMAIL_ADDRESS
                AutofillHint.ZipCode -> View.AUTOFILL_HINT_POSTAL_CODE
                AutofillHint.Password -> View.AUTOFILL_HINT_PASSWORD
                AutofillHint.PhoneNumber -> View.AUTOFILL_HINT_PHONE
                AutofillHint.Name -> View.AUTOFILL_HINT_NAME
            }
            editText.setAutofillHints(autofillHintString)
        }
    }

    private fun configureMaxLength() {
        fieldViewModel.maxLength?.let { maxLength ->
            val inputFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            editText.filters = inputFilters
        }
    }

    private fun bindText() {
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is reported as an empty string.
                fieldViewModel.valueChanged(s?.toString().orEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ignore
            }
        }

        editText.addTextChangedListener(textWatcher)

        fieldViewModel.data.observe(this@BaseTextFieldLayout, Observer { newText ->
            val oldText = editText.text?.toString()
            // Skipping identical text avoids resetting the cursor and avoids a loop between the
            // watcher and this observer.
            if (oldText != newText) {
                // With the watcher removed, setText does not call valueChanged again.
                editText.removeTextChangedListener(textWatcher)
                // Keeps the cursor at the same distance from the end. For example, a cursor at 3
                // in 5 characters becomes 5 when the new text has 7; a cursor at 1 with the text
                // shrinking to 2 gives -2, clamped to 0.
                val selection = (editText.selectionStart + (newText.length - editText.length())).coerceAtLeast(0)
                editText.setText(newText)
                editText.setSelection(selection)
                editText.addTextChangedListener(textWatcher)
            }
        })
    }

    private fun bindFocus() {
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(editText, object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The label colour is updated on every focus change, including ones made by the
                // model.
                updateLabelColor()
                if (notifyViewModelFocusChange) {
                    if (!hasFocus) {
                        fieldViewModel.focusOut()
                    } else {
                        fieldViewModel.focusIn()
                    }
                }
            }
        })

        fieldViewModel.hasFocus.observe(this@BaseTextFieldLayout, Observer { newHasFocus ->
            notifyViewModelFocusChange = false
            if (newHasFocus) {
                // Focus gained from the model also asks for the soft keyboard; the safe cast makes
                // this a no-op when the service is unavailable.
                editText.requestFocus()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            } else {
                editText.clearFocus()
            }
            notifyViewModelFocusChange = true
        })
    }

    private fun bindEditorAction() {
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                fieldViewModel.imeDone()
            }
            // Returning false leaves the action unconsumed, so the default handling of the action
            // still runs.
            return@setOnEditorActionListener false
        }

        fieldViewModel.editorAction.observe(this@BaseTextFieldLayout, Observer { editorAction ->
            val initialOptions = editText.imeOptions
            editText.imeOptions = when (editorAction) {
                EditorAction.FocusNextField -> EditorInfo.IME_ACTION_NEXT
                EditorAction.Done -> EditorInfo.IME_ACTION_DONE
                // A missing action is treated like FocusNextField.
                null -> EditorInfo.IME_ACTION_NEXT
            }
            // The input is restarted only when the options actually changed, so the keyboard shows
            // the new action button.
            if (initialOptions != editText.imeOptions) {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.restartInput(editText)
            }
        })
    }

    private fun bindVisibility() {
        fieldViewModel.visible.observe(this@BaseTextFieldLayout, Observer { visible ->
            visibility = if (visible) View.VISIBLE else View.GONE
        })
    }

    private fun bindIcon() {
        fieldViewModel.icon.observe(this@BaseTextFieldLayout, Observer {
            // The icon goes in the right slot, and 0 in the other slots means no drawable there.
            editText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                it, // right drawable
                0
            )
            // set padding between text and icon
            editText.compoundDrawablePadding = 10.toDp(context)
        })
    }

    private fun bindErrorMessage() {
        fieldViewModel.error.observe(this@BaseTextFieldLayout, Observer { errorMessage ->
            updateLabelColor()
            if (errorMessage != null) {
                errorView?.visibility = View.VISIBLE
                errorTextView?.setText(errorMessage)
            } else {
                errorView?.visibility = View.GONE
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the focus listener when the view leaves the window.
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(editText, null)
    }

    abstract val editText: EditText
    abstract val labelTextView: TextView
    abstract val errorTextView: TextView?
    abstract val errorView: View?

    private fun updateLabelColor() {
        val labelColor = when {
            // An error colour takes priority over focus, and focus over the default.
            fieldViewModel.error.value != null -> errorLabelColor
            editText.hasFocus() -> focusedLabelColor
            else -> defaultLabelColor
        }
        labelTextView.setTextColor(labelColor)
    }
}
