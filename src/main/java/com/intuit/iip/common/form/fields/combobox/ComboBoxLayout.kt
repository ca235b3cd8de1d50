/*
 * Shows a label and a spinner kept in step with a ComboBoxViewModel in both directions. The
 * spinner's adapter is built once from the model's values, and the initial selection comes from
 * the model's position. User picks go to positionChanged, and position updates from the model are
 * pushed back into the spinner.
 */
package com.intuit.iip.common.form.fields.combobox

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.databinding.FormComboBoxBinding
import com.intuit.spc.authorization.ui.common.view.LifecycleAwareLinearLayout

/**
 * UI view for displaying a combo box view with a form-like style. ComboBox is required to have [ComboBoxViewModel]
 */
@SuppressLint("ViewConstructor")
class ComboBoxLayout<T>(private val viewModel: ComboBoxViewModel<T>, context: Context) : LifecycleAwareLinearLayout(context) {

    private val binding = FormComboBoxBinding.bind(inflate(context, R.layout.form_combo_box, this))

    init {
        binding.labelTextView.text = context.getString(viewModel.label)
        binding.spinner.adapter = viewModel.buildAdapter(context)
        // Falls back to index 0 when the position LiveData holds no value.
        binding.spinner.setSelection(viewModel.position.value ?: 0)

        val itemSelectionListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                viewModel.positionChanged(position)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                // ignore
            }
        }

        binding.spinner.onItemSelectedListener = itemSelectionListener

        // Observes with this layout as the lifecycle owner, so updates follow the layout's
        // lifecycle.
        viewModel.position.observe(this, Observer {
            // The listener is detached while the selection is applied so that this model-driven
            // change is not sent back through positionChanged.
            binding.spinner.onItemSelectedListener = null
            binding.spinner.setSelection(it)
            binding.spinner.onItemSelectedListener = itemSelectionListener
        })
    }
}
