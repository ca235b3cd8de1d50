/*
 * A card holding a search field with a back icon and a search icon, inflated from a layout, plus
 * thin accessors that look up the field or icon by id on every call. Callers must call the public
 * init after construction. It attaches a keyboard visibility listener to the given content view,
 * hides the keyboard when the field loses focus, and sets the elevation. When the keyboard shows,
 * the back icon replaces the search icon, and when it hides the swap is reversed. Each change is
 * then forwarded to the optional keyboardVisibilityListener. The accessors' casts need the layout
 * that only the attribute constructors inflate.
 */
package com.intuit.coreui.uicomponents

import android.app.Activity
import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.core.util.CommonUtils
import com.intuit.core.util.KeyboardUtil
import com.intuit.coreui.R
import com.intuit.coreui.uicomponents.custom.ClearableEditText

class FloatingSearchBar : CardView {

    /**
     * Optional callback for keyboard changes, told only after the icons are swapped; each call to
     * the public init overwrites it, with null when no listener is passed.
     */
    var keyboardVisibilityListener: KeyboardVisibilityListener? = null

    // Does not inflate the search bar layout; only the attribute-based constructors do
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.floating_bar_search_view, this)
    }

    /**
     * Holds the setup that needs an activity and the content view, which the constructors never
     * receive, so nothing here runs until this is called.
     */
    fun init(
        activity: Activity,
        contentView: View,
        keyboardVisibilityListener: KeyboardVisibilityListener? = null
    ) {
        this.keyboardVisibilityListener = keyboardVisibilityListener

        addKeyBoardListener(contentView)

        val searchEditText = findViewById<View>(R.id.cetSearchView) as ClearableEditText
        // Only losing focus acts, by hiding the keyboard through the activity; gaining focus does
        // nothing here.
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(searchEditText, View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                CommonUtils.hideKeyboard(activity)
            }
        })

        // Set here rather than in the constructors, so a bar that is never passed to init keeps
        // the default card elevation.
        cardElevation = 4f
    }

    private fun addKeyBoardListener(contentView: View) {
        KeyboardUtil.addKeyboardVisibilityListener(
            context,
            contentView,
            object : KeyboardUtil.KeyboardVisibilityListener {
                override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
                    // INVISIBLE rather than GONE keeps each icon's layout space, so swapping the
                    // icons does not shift the field.
                    if (!keyboardVisible) {
                        val searchViewBack = findViewById<View>(R.id.ivSearchViewBack) as ImageView
                        searchViewBack.visibility = View.INVISIBLE
                        val searchViewIcon = findViewById<View>(R.id.ivSearchView) as ImageView
                        searchViewIcon.visibility = View.VISIBLE
                    } else {
                        val searchViewBack = findViewById<View>(R.id.ivSearchViewBack) as ImageView
                        searchViewBack.visibility = View.VISIBLE
                        val searchViewIcon = findViewById<View>(R.id.ivSearchView) as ImageView
                        searchViewIcon.visibility = View.INVISIBLE
                    }
                    // Called after the icons are updated, so the callback already sees the swapped
                    // state.
                    keyboardVisibilityListener?.onKeyboardVisibilityChanged(keyboardVisible)
                }
            })
    }

    fun setSearchBarHint(hint: String) {
        val searchEditText = findViewById<View>(R.id.cetSearchView) as ClearableEditText
        searchEditText.hint = hint
    }

    fun getSearchBarText() : String {
        val searchEditText = findViewById<View>(R.id.cetSearchView) as ClearableEditText
        return searchEditText.text.toString()
    }

    fun setSearchBarText(text: String) {
        val searchEditText = findViewById<View>(R.id.cetSearchView) as ClearableEditText
        searchEditText.setText(text)
    }

    /**
     * EditText.setSelection throws when the index is outside 0 to the text length; after
     * setSearchBarText("tax"), passing 3 puts the cursor at the end.
     */
    fun setSearchBarSelection(selection: Int) {
        val searchEditText = findViewById<View>(R.id.cetSearchView) as ClearableEditText
        searchEditText.setSelection(selection)
    }

    /**
     * A view holds one key listener, so a second call replaces the first despite the name.
     */
    fun addSearchBarOnKeyListener(listener: OnKeyListener) {
        val searchEditText = findViewById<View>(R.id.cetSearchView) as ClearableEditText
        searchEditText.setOnKeyListener(listener)
    }

    /**
     * Unlike the key listener, watchers pile up: each call adds one more and none is removed here.
     */
    fun addSearchBarTextChangeListener(listener: TextWatcher) {
        val searchEditText = findViewById<View>(R.id.cetSearchView) as ClearableEditText
        searchEditText.addTextChangedListener(listener)
    }

    /**
     * Replaces any earlier click listener on the back icon.
     */
    fun addSearchViewBackClickedListener(listener: View.OnClickListener) {
        val searchViewBack = findViewById<View>(R.id.ivSearchViewBack) as ImageView
        searchViewBack.setOnClickListener(listener)
    }

    interface KeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(isOpen: Boolean)
    }
}
