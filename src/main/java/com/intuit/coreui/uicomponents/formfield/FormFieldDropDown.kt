/*
 * A FrameLayout form field that inflates a layout holding a label, a value text, an arrow icon, a
 * touch area, an underline and an error subtitle. XML attributes are first read into
 * underscore-prefixed fields in the constructor. initialize() then inflates the layout, binds the
 * child views and replays those fields through the public property setters, which update the
 * views. The label, text and enabled setters all end in updateTextAndHintStates, which shows the
 * label as a placeholder while no value is set. Label, text, hint, arrow visibility and enabled
 * flag are carried across recreation by the nested SavedState parcel.
 */
package com.intuit.coreui.uicomponents.formfield

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.coreui.R

import kotlin.jvm.JvmField

class FormFieldDropDown : FrameLayout {
    /**
     * Drawable resource used by dropDownDrawable's setter and the constructor whenever no custom
     * drawable is supplied.
     */
    private val kDefaultDropDownDrawable = R.drawable.ic_arrow_drop_down_black_24dp

    /**
     * Views switched together by setEnableAllFields; the error subtitle is not in this list, so
     * enabling or disabling leaves it unchanged.
     */
    private lateinit var listOfAllWidgets: List<View>

    /**
     * Stored here rather than on the FrameLayout itself; only clicks on vgTouchFeedback reach it.
     */
    private var clickListener: View.OnClickListener? = null

    // View References
    private lateinit var tvFormFieldDropDownLabel: TextView
    private lateinit var tvFormFieldDropDownText: TextView
    private lateinit var imgFormFieldDropDownArrow: ImageView
    private lateinit var vgTouchFeedback: ConstraintLayout

    //Form field settings
    private var _dropDownLabelText = ""

    /**
     * Text that appears above the dropDown
     */
    var dropDownLabelText = ""
        set(value) {
            field = value
            tvFormFieldDropDownLabel.text = value
            updateTextAndHintStates()
        }

    /**
     * The text inside of the dropdown value
     */
    var dropDownText = ""
        set(value) {
            field = value
            tvFormFieldDropDownText.text = value
            updateTextAndHintStates()
        }


    private lateinit var formFieldDropDownSubtitle: TextView
    private lateinit var viewEditUnderline: View

    //attributes
    private var errorText: String = ""
    private var error: Boolean = false
    /**
     * These underscore fields only carry attribute values from the constructor into initialize(),
     * where the public setters apply them to the inflated views.
     */
    private var _dropDownDrawable: Drawable? = null
    private var _dropDownHintText = ""
    private var _dropDownText: String = ""
    private var _dropDownDrawableEnabled = true
    private var _dropDownEnabled = true
    private var _dropDownEllipsize: Int = 0

    /**
     * Ellipsize mode of the dropdown text: 1 = start, 2 = middle, 3 = end, 4 = marquee
     */
    var dropDownEllipsize: Int = 0
        set(value) {
            field = value
            // Any other value, including the default 0, leaves the TextView's current ellipsize
            // setting untouched.
            when (value) {
                1 -> tvFormFieldDropDownText.ellipsize = TextUtils.TruncateAt.START
                2 -> tvFormFieldDropDownText.ellipsize = TextUtils.TruncateAt.MIDDLE
                3 -> tvFormFieldDropDownText.ellipsize = TextUtils.TruncateAt.END
                4 -> tvFormFieldDropDownText.ellipsize = TextUtils.TruncateAt.MARQUEE
            }
        }

    /**
     * This path reads no attributes, so the underscore defaults apply: arrow enabled, default
     * drawable, no maxLines change.
     */
    constructor(context: Context): super(context) {
        initialize(context)
    }
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {
        val attrsArray = R.styleable.FormFieldDropDown

        // Attribute lookups below fall back to explicit defaults; a missing drawable attribute
        // yields the default arrow, and a missing enabled-arrow flag yields false.
        val a : TypedArray = context.obtainStyledAttributes(attrs, attrsArray, 0, 0)
        _dropDownLabelText = a.getString(R.styleable.FormFieldDropDown_formFieldDropDownLabel) ?: ""
        _dropDownHintText = a.getString(R.styleable.FormFieldDropDown_formFieldDropDownHintText) ?: ""
        _dropDownText = a.getString(R.styleable.FormFieldDropDown_formFieldDropDownText) ?: ""
        _dropDownDrawableEnabled = a.getBoolean(R.styleable.FormFieldDropDown_formFieldDropDownDrawableEnabled, false)
        _dropDownDrawable = (a.getDrawable(R.styleable.FormFieldDropDown_formFieldDropDownDrawable)
                ?: ContextCompat.getDrawable(context, kDefaultDropDownDrawable))
        _dropDownEnabled = a.getBoolean(R.styleable.FormFieldDropDown_formFieldDropDownEnabled, true)
        // -1 is a sentinel meaning "leave the TextView's maxLines alone"; see the dropDownMaxLines
        // setter.
        _dropDownMaxLines = a.getInteger(R.styleable.FormFieldDropDown_formFieldDropDownMaxLines, -1)
        _dropDownEllipsize = a.getInteger(R.styleable.FormFieldDropDown_formFieldDropDownEllipsize, 0)

        a.recycle()
        initialize(context)
    }

    private fun initialize(context: Context) {
        isSaveEnabled = true
        LayoutInflater.from(context).inflate(R.layout.layout_form_field_drop_down, this)

        tvFormFieldDropDownLabel = findViewById(R.id.tvFormFieldDropDownLabel)
        tvFormFieldDropDownText = findViewById(R.id.tvFormFieldDropDownText)
        imgFormFieldDropDownArrow = findViewById(R.id.imgFormFieldDropDownArrow)
        vgTouchFeedback = findViewById(R.id.vgTouchFeedback)
        viewEditUnderline = findViewById(R.id.viewEditUnderline)
        formFieldDropDownSubtitle = findViewById(R.id.formFieldDropDownSubtitle)

        listOfAllWidgets = arrayListOf(tvFormFieldDropDownLabel, tvFormFieldDropDownText, vgTouchFeedback,
                imgFormFieldDropDownArrow, viewEditUnderline)

        // The setters touch the child views, so they can only run after the findViewById calls
        // above.
        dropDownLabelText = _dropDownLabelText
        dropDownHintText = _dropDownHintText
        dropDownText = _dropDownText
        dropDownDrawable = _dropDownDrawable
        dropDownEllipsize = _dropDownEllipsize
        dropDownMaxLines = _dropDownMaxLines
        // Must come after dropDownDrawable, whose setter forces the arrow visible; applying the
        // XML flag last lets it win, so with no attribute the arrow ends up GONE.
        dropDownDrawableEnabled = _dropDownDrawableEnabled
        dropDownEnabled = _dropDownEnabled

        // isInEditMode is true in the layout editor preview, where this click wiring is skipped.
        if (!isInEditMode) {
            // Clicks on the touch area are forwarded to the listener set on this view
            InstrumentationCallbacks.setOnClickListenerCalled(vgTouchFeedback, View.OnClickListener {
                // Passes this dropdown, not the inner touch view, as the click source; with no
                // listener set the click is ignored.
                clickListener?.onClick(this)
            })
        }
    }

    /**
     * Declared after the constructors, but Kotlin still runs this initializer before any secondary
     * constructor body, so it already holds -1 when the attributes are read.
     */
    private var _dropDownMaxLines = -1

    /**
     * The maximum number of lines the text will try to maintain
     */
    var dropDownMaxLines : Int = -1
        set(value) {
            field = value
            if (value != -1) {
                tvFormFieldDropDownText.maxLines = value
            }
        }


    /**
     * Optional hint text for the dropdown
     */
    var dropDownHintText : String = ""
    set(value) {
        field = value
        updateTextAndHintStates()
    }

    /**
     * custom dropdown drawable if not the default "down-arrow"
     */
    var dropDownDrawable: Drawable? = null
    set(value) {
        // Null falls back to the default arrow, so the field never stays null once this setter
        // runs.
        field = (value ?: ContextCompat.getDrawable(context, kDefaultDropDownDrawable))
        imgFormFieldDropDownArrow.setImageDrawable(field)
        imgFormFieldDropDownArrow.visibility = View.VISIBLE
        // Setting any drawable also makes the arrow visible.
        dropDownDrawableEnabled = true
    }

    /**
     * Enable or Disable the dropdown arrow for the dropdown
     */
    var dropDownDrawableEnabled: Boolean = true
        set(value) {
            field = value
            imgFormFieldDropDownArrow.visibility = if (value) View.VISIBLE else View.GONE
            imgFormFieldDropDownArrow.invalidate()
        }

    /**
     * set a OnClickListener for the whole dropdown object
     */
    override fun setOnClickListener(clickListener: View.OnClickListener) {
        // Does not call super, so the FrameLayout gets no listener of its own and only the touch
        // area triggers it.
        this.clickListener = clickListener
    }

    /**
     * enable the entire object for all its internal views.
     */
    var dropDownEnabled: Boolean = true
        set(value) {
            field = value
            setEnableAllFields(value)
            updateTextAndHintStates()
        }

    private fun setEnableAllFields(isEnableField: Boolean) {
        listOfAllWidgets.forEach {
            it.isEnabled = isEnableField
        }
        // Re-applies the current typeface with a new style, so switching between enabled and
        // disabled keeps the font family.
        val typeface: Typeface? = tvFormFieldDropDownText.typeface
        if (isEnableField) {
            tvFormFieldDropDownText.setTypeface(typeface, Typeface.NORMAL)
        } else {
            tvFormFieldDropDownText.setTypeface(typeface, Typeface.ITALIC)
        }
    }

    // Without a value the label is shown inside the field as a placeholder
    private fun updateTextAndHintStates() {
        // Example: label "State" and text "" puts "State" in the value slot, disabled, and hides
        // the label with INVISIBLE so it still takes its space; once text is "CA", the label
        // becomes visible above it.
        if (dropDownText.isEmpty()) {
            tvFormFieldDropDownText.text = dropDownLabelText
            tvFormFieldDropDownText.isEnabled = false
            tvFormFieldDropDownLabel.visibility = View.INVISIBLE
        } else {
            tvFormFieldDropDownText.text = dropDownText
            // This overrides the blanket enable from setEnableAllFields, which is why the
            // dropDownEnabled setter calls this method after it.
            tvFormFieldDropDownText.isEnabled = dropDownEnabled
            tvFormFieldDropDownLabel.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // If the superclass supplies no state, null is returned and nothing of this view is saved.
        val parcelable = super.onSaveInstanceState()
        var state: SavedState? = null
        if (parcelable != null) {
            state = SavedState(parcelable)
            // Max lines, ellipsize, the drawable and the error state are not saved; they return to
            // their constructor values after recreation.
            state.dropDownLabelText = dropDownLabelText
            state.dropDownText = dropDownText
            state.dropDownHintText = dropDownHintText
            state.dropDownDrawableEnabled = dropDownDrawableEnabled
            state.dropDownEnabled = dropDownEnabled
        }
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        // dropDownEnabled is restored last so its setter re-runs the text and placeholder update
        // with the restored label and text.
        super.onRestoreInstanceState(state.superState)
        dropDownLabelText = state.dropDownLabelText
        dropDownText = state.dropDownText
        dropDownHintText = state.dropDownHintText
        dropDownDrawableEnabled = state.dropDownDrawableEnabled
        dropDownEnabled = state.dropDownEnabled
    }

    fun setError(isEnable: Boolean) {
        error = isEnable
        showErrorText()
    }

    /**
     * Only stores the message; it appears on the next setError(true).
     */
    fun setErrorText(errorText: String) {
        this.errorText = errorText
    }

    private fun showErrorText() {
        if (error) {
            formFieldDropDownSubtitle.visibility = View.VISIBLE
            formFieldDropDownSubtitle.text = errorText
            formFieldDropDownSubtitle.setTextColor(ContextCompat.getColor(context, R.color.secondaryRed))
            // mutate() gives this view its own drawable state so the red filter does not tint
            // other views sharing the same background resource.
            viewEditUnderline.background.mutate()
                    .setColorFilter(ContextCompat.getColor(context, R.color.secondaryRed), PorterDuff.Mode.SRC_ATOP)
        } else {
            formFieldDropDownSubtitle.visibility = View.GONE
            // Removes the red filter that setError(true) applied to the underline.
            viewEditUnderline.background.clearColorFilter()
        }
    }

    class SavedState : View.BaseSavedState {
        var dropDownLabelText = ""
        var dropDownText = ""
        var dropDownHintText = ""
        var dropDownDrawableEnabled = true
        var dropDownEnabled = true

        /**
         * Fields must be read in exactly the order writeToParcel writes them, or values land in
         * the wrong properties.
         */
        private constructor(parcelIn: Parcel) : super(parcelIn) {
            dropDownLabelText = parcelIn.readString() ?: ""
            dropDownText = parcelIn.readString() ?: ""
            dropDownHintText = parcelIn.readString() ?: ""
            // Booleans travel as ints, with 1 for true and 0 for false.
            dropDownDrawableEnabled = parcelIn.readInt() == 1
            dropDownEnabled = parcelIn.readInt() == 1
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(parcelOut: Parcel, flags: Int) {
            super.writeToParcel(parcelOut, flags)
            parcelOut.writeString(dropDownLabelText)
            parcelOut.writeString(dropDownText)
            parcelOut.writeString(dropDownHintText)
            parcelOut.writeInt(if (dropDownDrawableEnabled) 1 else 0)
            parcelOut.writeInt(if (dropDownEnabled) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcelIn: Parcel): SavedState {
                    return SavedState(parcelIn)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
