/*
 * Shows a search icon as the right compound drawable while the field is empty and a close icon
 * once it has text. A text watcher swaps the icon after every edit. A touch listener clears the
 * text when a touch is released over the right drawable; the cleared text then fires the watcher,
 * which restores the search icon. Each constructor sets the icon for the initial text before
 * attaching both listeners.
 */
package com.intuit.coreui.uicomponents

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.intuit.coreui.R

class SearchableEditText: AppCompatEditText {

    constructor(context: Context): super(context) {
        showSearchIcon(text)
        setSearchableTextListener()
        setClearSearchIconListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        showSearchIcon(text)
        setSearchableTextListener()
        setClearSearchIconListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        showSearchIcon(text)
        setSearchableTextListener()
        setClearSearchIconListener()
    }

    private fun setSearchableTextListener() {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                showSearchIcon(editable.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setClearSearchIconListener() {
        setOnTouchListener { _, motionEvent ->
            // Only the release of a touch is handled: a tap on the right
            // drawable clears the text when there is any.
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right drawable. The tap counts only if its x
                // falls in the rightmost strip as wide as that icon and the text is not blank.
                if (!this.text.isNullOrBlank() && motionEvent.x >= (this.width - this.compoundDrawables[2].bounds.width())) {
                    setText("")
                    // Returning true consumes the release. Returning false for other events leaves
                    // normal EditText touch handling in place.
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    private fun showSearchIcon(searchString: CharSequence?) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0,
            if(searchString.isNullOrEmpty()) R.drawable.ic_search_24dp else R.drawable.ic_close_24dp,
            0)
    }
}
