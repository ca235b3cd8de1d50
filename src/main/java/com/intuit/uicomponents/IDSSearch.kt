/*
 * Styles a SearchView from theme attributes and swaps its start icon between a search drawable and
 * a back arrow as the query field gains or loses focus. Construction wraps the context in a fixed
 * style; init then either wires the focus listener and runs initSearchViews, or, in the layout
 * editor, shows a static preview. initSearchViews applies colors, border, typography and hint, and
 * loads the two start-icon drawables that the focus listener and isSearchIcon compare against.
 * setIconifiedByDefault reruns it so the border follows the mode. onMeasure scales the width by a
 * themed percent and forces a themed height, and an outside focus listener is called after the
 * internal handling instead of replacing it.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SearchView
import androidx.core.widget.ImageViewCompat
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedColor
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedDimension
import com.intuit.uicomponents.IDSBaseDesignData.Companion.getThemedInteger
import com.intuit.uicomponents.IDSBaseDesignData.Companion.setTypography
import com.intuit.uicomponents.Utility.getDPFromPixels
import com.intuit.uicomponents.Utility.getPixelsFromDP

open class IDSSearch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.searchViewStyle
) :
    SearchView(ContextThemeWrapper(context, R.style.idsSearchEditText), attrs, defStyleAttr) {
    /**
     * Caller's listener, invoked by mFocusChangeListener after its own work; cleared on detach so
     * the view stops holding it.
     */
    private var mIDSSearchFocusChangeListener: OnFocusChangeListener? = null

    /**
     * Runs on focus changes of the query text. When iconified it only re-sets the hint; otherwise
     * it keeps the start icon visible, showing mBackArrow while focused and mMagDrawable when not,
     * which is the state isSearchIcon reads by drawable identity.
     */
    private val mFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
        if (isIconfiedByDefault) {
            val textView: View = v.findViewById(R.id.search_src_text)
            val builder = SpannableStringBuilder(queryHint)
            // Re-applies the query hint through TextView.setHint looked up reflectively
            try {
                val cls = Class.forName("android.widget.SearchView\$SearchAutoComplete")
                val method =
                    cls.getMethod("setHint", CharSequence::class.java)
                method.invoke(textView, builder)
            } catch (e: java.lang.Exception) {
                // A failed lookup or invoke is only logged, so the outer listener below is still
                // called.
                e.printStackTrace()
            }

        } else {
            mMagView.visibility = View.VISIBLE
            mMagView.setImageDrawable(if (hasFocus) mBackArrow else mMagDrawable)
        }

        if (mIDSSearchFocusChangeListener != null) {
            mIDSSearchFocusChangeListener!!.onFocusChange(v, hasFocus)
        }
    }

    init {
        // In the layout editor this skips listeners and theme lookups and shows a non-iconified
        // field with a fixed icon color and sample text.
        if (!isInEditMode) {
            initFocusChangeListener()
            initSearchViews()
        } else {
            setIconifiedByDefault(false)
            setIconColors(Color.parseColor("#BABEC5"))
            val searchView = findViewById<EditText>(R.id.search_src_text)
            searchView.setText("Search")
        }
    }

    private lateinit var mMagView: ImageView
    private lateinit var mMagDrawable: Drawable
    private lateinit var mBackArrow: Drawable

    /**
     * Compares by reference, so it only matches the instance loaded by the latest
     * initializeStartIcon call, which is replaced each time initSearchViews runs.
     */
    fun isSearchIcon(): Boolean {
        return (findViewById<View>(R.id.search_mag_icon) as ImageView).drawable === mMagDrawable
    }

    /**
     * Does not call super: the listener is stored and called from mFocusChangeListener, which
     * stays attached to the text field.
     */
    override fun setOnQueryTextFocusChangeListener(listener: OnFocusChangeListener) {
        mIDSSearchFocusChangeListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mIDSSearchFocusChangeListener = null
    }

    /**
     * Restyles after the mode change because getBorderWithRadiusAndStroke draws a stroke only when
     * not iconified.
     */
    override fun setIconifiedByDefault(iconified: Boolean) {
        super.setIconifiedByDefault(iconified)
        initSearchViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isInEditMode) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val width = getWidth(widthMeasureSpec, widthMode)

            // A themed height of zero or less falls back to the spec's size; the original measure
            // modes are kept either way.
            var height =
                getThemedDimension(context, R.attr.ids_search_fieldNormalHeight).toInt()

            if (height <= 0) {
                height = MeasureSpec.getSize(heightMeasureSpec)
            }

            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, widthMode),
                MeasureSpec.makeMeasureSpec(height, heightMode)
            )
        }
    }

    /**
     * Scales the offered width by a themed percent, e.g. 400 px at 90 gives 360. Under AT_MOST the
     * result is capped at the offered size, so a percent over 100 cannot exceed it there; other
     * modes keep the scaled value.
     */
    private fun getWidth(widthMeasureSpec: Int, widthMode: Int): Int {
        val oldWidth = MeasureSpec.getSize(widthMeasureSpec)
        val newWidth =
            getThemedInteger(context, R.attr.ids_search_fieldNormalWidthPercent).toFloat() / 100
        var width = (oldWidth * newWidth).toInt()
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, oldWidth)
        }
        return width
    }


    /**
     * Called from init and from every setIconifiedByDefault, so each step must be safe to repeat;
     * the start-icon drawables and click handler are set again each time.
     */
    private fun initSearchViews() {
        initField()
        initLabel()
        initInputText()
        initQueryHint()
        initializeStartIcon()
    }

    private fun initFocusChangeListener() {
        val textView: View = findViewById(R.id.search_src_text)
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(textView, mFocusChangeListener)
    }

    /**
     * A hint the caller already set is kept; only a null hint gets the default string.
     */
    private fun initQueryHint() {
        if (queryHint == null)
            setQueryHint(resources.getString(R.string.ids_search_hint))
    }

    /**
     * Clicking the start icon drops focus, which in non-iconified mode makes the focus listener
     * switch it back to the search drawable.
     */
    private fun initializeStartIcon() {
        mMagView = findViewById(R.id.search_mag_icon)
        mBackArrow = resources.getDrawable(R.drawable.ids_back, context.theme)
        mMagDrawable = resources.getDrawable(R.drawable.ids_search, context.theme)

        InstrumentationCallbacks.setOnClickListenerCalled(mMagView, OnClickListener {
            clearFocus()
        })
    }

    /**
     * The outer bar gets the rounded border, while the inner plate is made transparent later by
     * initInputText.
     */
    private fun initField() {
        setIconColors(getThemedColor(context, R.attr.ids_search_fieldNormalColor))
        setBackgroundColor(getThemedColor(context, R.attr.ids_search_fieldNormalBackground))
        val searchPlateView = findViewById<View>(R.id.search_bar)
        searchPlateView.background =
            getBorderWithRadiusAndStroke(getThemedColor(context, R.attr.ids_search_fieldBorderColor))
    }

    /**
     * The themed stroke is converted to dp and back to pixels before use; in iconified mode the
     * stroke has zero width and color 0, so no border shows.
     */
    private fun getBorderWithRadiusAndStroke(@ColorInt fieldColor: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius =
            getThemedDimension(context, R.attr.ids_search_fieldNormalRadius).toFloat()
        val borderSize = getDPFromPixels(
            getThemedDimension(context, R.attr.ids_search_fieldBorderStroke)
        )
        if (isIconfiedByDefault) {
            drawable.setStroke(getPixelsFromDP(0.0f), 0)
        } else {
            drawable.setStroke(getPixelsFromDP(borderSize), fieldColor)
        }
        return drawable
    }

    private fun initInputText() {
        val searchInputTextView = findViewById<EditText>(R.id.search_src_text)
        disableInputUnderline()
        setTypography(
            searchInputTextView,
            R.attr.ids_search_inputTextDefaultColor,
            R.attr.ids_search_inputTextDefaultFont,
            R.attr.ids_search_inputTextDefaultFontStyle,
            R.attr.ids_search_inputTextDefaultFontSize,
            R.attr.ids_search_inputTextDefaultFontWeight,
            R.attr.ids_search_inputTextDefaultLineHeight
        )
    }

    /**
     * Clearing the plate's background removes the default underline under the query text.
     */
    private fun disableInputUnderline() {
        val field = findViewById<View>(R.id.search_plate)
        field.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Applies label typography to the query field and reuses the same themed color for its hint
     * text.
     */
    private fun initLabel() {
        setTypography(
            searchLabel,
            R.attr.ids_search_labelTextDefaultColor, R.attr.ids_search_labelTextDefaultFont,
            R.attr.ids_search_labelTextDefaultFontStyle,
            R.attr.ids_search_labelTextDefaultFontSize,
            R.attr.ids_search_labelTextDefaultFontWeight,
            R.attr.ids_search_labelTextDefaultLineHeight
        )

        searchLabel.setHintTextColor(
            getThemedColor(
                searchLabel.context,
                R.attr.ids_search_labelTextDefaultColor
            )
        )
    }

    // Walks the SearchView's internal layout down to its query text field
    private val searchLabel: SearchView.SearchAutoComplete
        get() = (getChildAt(0) as LinearLayout).getChildAt(2).let {
            (it as LinearLayout).getChildAt(1)
        }.let {
            (it as LinearLayout).getChildAt(0)
        } as SearchView.SearchAutoComplete

    /**
     * Tints the four stock SearchView buttons with one color, used both for themed styling and the
     * editor preview.
     */
    private fun setIconColors(@ColorInt iconsColor: Int) {
        setIconColor(findViewById<View>(R.id.search_button) as ImageView, iconsColor)
        setIconColor(findViewById<View>(R.id.search_close_btn) as ImageView, iconsColor)
        setIconColor(findViewById<View>(R.id.search_mag_icon) as ImageView, iconsColor)
        setIconColor(findViewById<View>(R.id.search_voice_btn) as ImageView, iconsColor)
    }

    private fun setIconColor(imageView: ImageView, @ColorInt iconsColor: Int) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(iconsColor))
    }
}
