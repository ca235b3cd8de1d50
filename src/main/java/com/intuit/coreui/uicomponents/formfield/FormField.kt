/*
 * Builds a labeled text input as a ConstraintLayout holding a floating label, an inner
 * PrefixEditText and a subtitle line that shows helper text, a character counter or an error
 * message. The constructor reads XML attributes into private fields, then initialize pushes every
 * field through the public setters, so XML and runtime configuration take the same path. Edits
 * flow from the inner edit text through one internal TextWatcher, which stores the text, runs the
 * validator and refreshes the subtitle before forwarding events to registered watchers. Focus
 * changes, and the first global layout, move the label between sitting over the input and sitting
 * above it. SavedState carries the fields across configuration changes in a fixed parcel order.
 */
package com.intuit.coreui.uicomponents.formfield

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.intuit.coreui.R

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

class FormField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var formFieldLabel: TextView
    private lateinit var formFieldEditText: PrefixEditText
    private lateinit var formFieldSubtitle: TextView

    /**
     * Sentinel for no length limit: setMaxCharacterCount drops all length filters for it, and
     * refreshSubtitleVisibility skips the over-limit check.
     */
    private val kDefaultMaxCharacterCount = -1

    /**
     * Stays null until the first addTextChangedListener call; the watchers are called in the order
     * they were added.
     */
    private var textWatchers: MutableList<TextWatcher>? = null
    /**
     * Holds at most one external listener, because addFocusChangedListener replaces the previous
     * one.
     */
    private var focusWatcher:android.view.View.OnFocusChangeListener? = null
    /**
     * Returns false for text it rejects, and the rejection turns on the error state; while it is
     * null, no validation runs.
     */
    private var inputValidator: ((String) -> Boolean)? = null

    /**
     * Stays false until the first global layout, and both label animation methods return early
     * while it is false, so label moves wait for real view heights.
     */
    private var canUpdateFloatingLabel: Boolean = false

    private var maxCharacterCount: Int = kDefaultMaxCharacterCount

    /**
     * Resolved lazily from the platform's short animation time; the same duration is used for the
     * label animations and for the delayed hint restore.
     */
    private val standardAnimationDurationMilli: Long by lazy { resources.getInteger(android.R.integer.config_shortAnimTime).toLong() }

    /**
     * Puts the stored hint back on the edit text; updateLabelAndHintBasedOnFocus posts it with a
     * delay after focus gain and cancels it on focus loss.
     */
    private val hintResetRunnable = Runnable {
        formFieldEditText.hint = hint
    }

    // A Handler created with no argument posts to the calling thread's looper, here the thread
    // constructing the view.
    private val hintHandler = Handler()

    /**
     * These fields mirror what the setters applied, so onSaveInstanceState can store them and the
     * listeners can read them; the string fields become "" when the attribute is absent.
     */
    private var label: String
    private var text: String
    private var hint: String
    private var subtitle: String
    private var errorText: String
    private var suffix: String
    private var prefix: String
    private var isEnableField: Boolean = true
    private var counterEnabled: Boolean
    private var error: Boolean = false
    private var clearable: Boolean
    /**
     * Null or -1 means the edit text keeps its own input type, since setInputType ignores both.
     */
    private var inputType: Int? = null
    private var selectAllOnFocus: Boolean
    /**
     * -1 marks an unset color; init replaces it with the theme's primary text color unless the
     * attribute gives one.
     */
    private var prefixTextColor: Int = -1
    private var suffixTextColor: Int = -1
    private var editTextColor: Int = -1
    /**
     * A pixel offset passed on to the edit text's prefix and suffix drawing.
     */
    private var prefixAndSuffixPadding: Int

    /**
     * -1 leaves the edit text's own max lines untouched; see setMaxLines.
     */
    private var maxLines = -1
    /**
     * An attribute code: 0 means no ellipsizing, and setEllipsize maps 1 to 4 onto
     * TextUtils.TruncateAt values.
     */
    private var ellipsize: Int

    init {

        // The styled attributes come from the XML attrs of this view and must be recycled, which
        // happens once every value has been copied out.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.FormField, 0, 0)
        label = attributes.getAttributeStringOrDefault(R.styleable.FormField_formFieldFloatingLabel)
        text = attributes.getAttributeStringOrDefault(R.styleable.FormField_formFieldEditText)
        hint = attributes.getAttributeStringOrDefault(R.styleable.FormField_formFieldHintText)
        subtitle = attributes.getAttributeStringOrDefault(R.styleable.FormField_formFieldSubtitle)
        errorText = attributes.getAttributeStringOrDefault(R.styleable.FormField_formFieldErrorText)
        suffix = attributes.getAttributeStringOrDefault(R.styleable.FormField_formFieldSuffix)
        prefix = attributes.getAttributeStringOrDefault(R.styleable.FormField_formFieldPrefix)
        counterEnabled = attributes.getBoolean(R.styleable.FormField_formFieldCounterEnabled, false)
        maxCharacterCount = attributes.getInt(R.styleable.FormField_formFieldMaxCharacterCount, kDefaultMaxCharacterCount)
        isEnableField = attributes.getBoolean(R.styleable.FormField_formFieldEnabled, true)
        clearable = attributes.getBoolean(R.styleable.FormField_formFieldClearable, false)
        inputType = attributes.getInt(R.styleable.FormField_formFieldInputType, -1)
        selectAllOnFocus = attributes.getBoolean(R.styleable.FormField_formFieldSelectAllOnFocus, false)
        // Reads the theme's textColorPrimary as the fallback for the three text colors;
        // getColor(0, 0) yields 0 when the theme does not define it.
        val themeAttributes = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        val defaultTextColor = themeAttributes.getColor(0, 0)
        themeAttributes.recycle()
        prefixTextColor = attributes.getColor(R.styleable.FormField_formFieldPrefixTextColor, defaultTextColor)
        suffixTextColor = attributes.getColor(R.styleable.FormField_formFieldSuffixTextColor, defaultTextColor)
        editTextColor = attributes.getColor(R.styleable.FormField_formFieldEditTextColor, defaultTextColor)
        prefixAndSuffixPadding =
            attributes.getDimensionPixelOffset(R.styleable.FormField_formFieldPrefixAndSuffixPadding, 0)
        maxLines = attributes.getInt(R.styleable.FormField_formFieldMaxLines, -1)
        ellipsize = attributes.getInt(R.styleable.FormField_formFieldEllipsize, 0)

        attributes.recycle()
        // Runs last because the setters it calls read the fields assigned above.
        initialize(context)
    }

    /**
     * Turns a missing or unresolved string attribute into "", so the String fields are never null.
     */
    private fun TypedArray.getAttributeStringOrDefault(styleIndex: Int) = getString(styleIndex) ?: ""

    private fun initialize(context: Context) {
        // The framework saves and restores state only for views that have saving enabled and an
        // id, so this keeps onSaveInstanceState in play.
        isSaveEnabled = true;
        val inflater = LayoutInflater.from(context)
        // Inflating with this as root attaches the layout's children directly to this
        // ConstraintLayout.
        inflater.inflate(R.layout.layout_form_field, this)

        formFieldLabel = findViewById(R.id.formFieldLabel)
        formFieldEditText = findViewById(R.id.formFieldEditText)
        formFieldSubtitle = findViewById(R.id.formFieldSubtitle)
        // Framework state saving is keyed by view id, so a fresh id keeps the inner edit texts of
        // several FormField instances on one screen from restoring each other's state.
        formFieldEditText.id = View.generateViewId()

        // At this point canUpdateFloatingLabel is still false, so any label animation these
        // setters trigger returns early; only text, style and filter changes take effect.
        setLabel(label)
        setText(text)
        setHint(hint)
        setSubtitle(subtitle)
        setErrorText(errorText)
        setPrefix(prefix)
        setSuffix(suffix)
        setClearableField(clearable)
        setInputType(inputType)
        setMaxCharacterCount(maxCharacterCount)
        setCounterEnabled(counterEnabled)
        setSelectAllOnFocus(selectAllOnFocus)
        setEditTextColor(editTextColor)
        setPrefixTextColor(prefixTextColor)
        setSuffixTextColor(suffixTextColor)
        setPrefixAndSuffixPadding(prefixAndSuffixPadding)

        // Applied after the colors so that, for a disabled field, the gray disabled colors
        // override the ones just set.
        setEnableField(isEnableField)

        setMaxLines(maxLines)
        setEllipsize(ellipsize)
        // In the layout editor preview, setup stops here, before listeners, handlers and label
        // animations that need a running UI.
        if (isInEditMode) {
            return
        }

        updateLabelAndHint()

        // The subtitle row takes no space when there is neither helper text nor error text.
        if (subtitle.isEmpty() && errorText.isEmpty()) {
            formFieldSubtitle.visibility = View.GONE
        } else {
            formFieldSubtitle.visibility = View.VISIBLE
        }

        // The label and hint are updated first, then the external focus listener, if any, is told.
        formFieldEditText.setOnFocusChangeListener { view, focused ->

            updateLabelAndHintBasedOnFocus(focused)

            focusWatcher?.onFocusChange(view, focused)

        }

        // One internal watcher is registered on the edit text; outside watchers go into
        // textWatchers and are driven from here, so the view's own updates run before theirs.
        formFieldEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                textWatchers?.forEach { watcher ->
                    watcher.beforeTextChanged(s, start, count, after)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textWatchers?.forEach { watcher ->
                    watcher.onTextChanged(s, start, before, count)
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                // The text field is synced first because validateText and the counter in
                // refreshSubtitleVisibility both read it.
                text = editable.toString()

                validateText(text)
                refreshSubtitleVisibility()

                // External watchers see afterTextChanged only after the error state, clear icon
                // and counter already reflect the new text.
                textWatchers?.forEach { watcher ->
                    watcher.afterTextChanged(editable)
                }
            }
        })

        //to make sure the form field label is updated only after its height becomes valid and the view gets displayed on screen:-
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // The first layout is the earliest moment the label and edit text have real heights,
            // so label movement is enabled here and the label is placed once.
            override fun onGlobalLayout() {
                canUpdateFloatingLabel = true
                updateLabelAndHint()
                // Removing the listener makes this run only once per view.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

            }
        })
    }

    /**
     * Example: 3 selects TruncateAt.END; 0 or any value outside 1 to 4 leaves the edit text's
     * ellipsize as it was.
     */
    private fun setEllipsize(ellipsize: Int) {
        when (ellipsize) {
            1 -> formFieldEditText.ellipsize = TextUtils.TruncateAt.START
            2 -> formFieldEditText.ellipsize = TextUtils.TruncateAt.MIDDLE
            3 -> formFieldEditText.ellipsize = TextUtils.TruncateAt.END
            4 -> formFieldEditText.ellipsize = TextUtils.TruncateAt.MARQUEE
        }
    }

    /**
     * -1 is the attribute default and leaves the edit text's own max lines untouched.
     */
    private fun setMaxLines(maxLines: Int) {
        if (maxLines != -1) {
            formFieldEditText.setMaxLines(maxLines)
        }
    }

    /**
     * On focus gain the label turns bold, the hint is hidden until the label animation has had
     * time to run, and an empty field's label moves up out of the input. On focus loss the clear
     * icon is removed, a pending hint restore is cancelled, the hint is hidden, and an empty
     * field's label drops back over the input.
     */
    private fun updateLabelAndHintBasedOnFocus(isFocused: Boolean) {

        if (isFocused) {

            setLabelToBold(true)

            // The hint is blanked during the animation so it does not overlap the label moving out
            // of the input.
            formFieldEditText.hint = ""

            //show the hint again once the label animation has had time to run
            hintHandler.postDelayed(hintResetRunnable, standardAnimationDurationMilli)

            val fieldText = formFieldEditText.text.toString()

            if (fieldText.isEmpty()) {
                animateLabelToExtended(true)
            }
        } else {
            if (clearable) {
                formFieldEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }

            // Cancelling stops a restore posted on focus gain from showing the hint on a field
            // that has since lost focus.
            hintHandler.removeCallbacks(hintResetRunnable)

            formFieldEditText.hint = ""

            val fieldText = formFieldEditText.text.toString()

            if (fieldText.isEmpty()) {

                setLabelToBold(false)
                animateLabelToCollapsed(true)
            }
        }
    }

    /**
     * Places label and hint without animation from the current text and focus. With empty text and
     * no focus, the label sits over the input and the hint is hidden; with empty text and focus,
     * the hint shows; with any text, the hint is set and the label sits above. The label is bold
     * exactly when the edit text has focus.
     */
    private fun updateLabelAndHint() {

        val fieldText = formFieldEditText.text.toString()

        if (fieldText.isEmpty()) {

            if (!formFieldEditText.hasFocus()) {
                animateLabelToCollapsed(false)
                formFieldEditText.hint = ""

            } else {
                formFieldEditText.hint = hint
            }

        } else {
            formFieldEditText.hint = hint
            animateLabelToExtended(false)
        }

        setLabelToBold(formFieldEditText.hasFocus())
    }

    fun setLabel(label: String) {
        this.label = label
        this.formFieldLabel.text = label
        updateLabelAndHint()
    }

    /**
     * Once initialize has registered the internal watcher, setting the edit text's text also runs
     * that watcher, which again stores the text, validates it and refreshes the subtitle. Example:
     * going from "" to "abc" extends the label; going from "abc" to "" collapses it and un-bolds
     * it unless the edit text has focus.
     */
    fun setText(text: String) {
        val prevText = this.text
        this.text = text
        formFieldEditText.setText(text)

        // Empty text and disabled fields skip validation here, so neither raises an error through
        // this path.
        if (text.isNotEmpty() && isEnableField) {
            validateText(text)
        }

        if (prevText.isEmpty() && text.isNotEmpty()) {
            animateLabelToExtended(false)
        }

        if (prevText.isNotEmpty() && text.isEmpty()) {
            if (!formFieldEditText.hasFocus()) {
                animateLabelToCollapsed(false)
                setLabelToBold(false)
            }
        }

        updateLabelAndHint()
    }

    /**
     * Reads the live edit text content rather than the cached text field.
     */
    fun getText(): String = formFieldEditText.text.toString()

    /**
     * The hint is shown at once only for an empty, focused field; updateLabelAndHint then settles
     * the hint for every other case.
     */
    fun setHint(hint: String) {
        this.hint = hint

        val fieldText = formFieldEditText.text.toString()

        if (fieldText.isEmpty()) {

            if (formFieldEditText.hasFocus()) {
                formFieldEditText.hint = hint
            }
        }
        updateLabelAndHint()
    }

    /**
     * The text is refreshed before the visibility so the subtitle row shows the new subtitle, or
     * keeps the error text when error is set.
     */
    fun setSubtitle(subtitle: String) {
        this.subtitle = subtitle
        refreshErrorTextOrSubtitle()
        refreshSubtitleVisibility()
    }

    fun setPrefix(prefix: String) {
        this.prefix = prefix
        formFieldEditText.setPrefix(prefix)
    }

    /**
     * A non-empty suffix turns the clear icon off, because both use the end of the field. An empty
     * suffix leaves clearable unchanged, which lets showClearIcon call setSuffix("") without
     * recursing.
     */
    fun setSuffix(suffix: String) {
        this.suffix = suffix
        formFieldEditText.setSuffix(suffix)
        // Suffix and Clearable icon are mutually exclusive
        if (suffix.isNotEmpty())
            setClearableField(false)
    }

    fun setEditTextColor(@ColorInt editTextColor: Int) {
        // -1 marks an unset color, so it is ignored
        if (editTextColor != -1) {
            this.editTextColor = editTextColor
            formFieldEditText.setTextColor(editTextColor)
            // Redraws this view after the inner edit text's color changes.
            invalidate()
        }
    }

    fun setPrefixTextColor(@ColorInt prefixTextColor: Int) {
        // -1 marks an unset color, so it is ignored
        if (prefixTextColor != -1) {
            this.prefixTextColor = prefixTextColor
            formFieldEditText.setPrefixTextColor(prefixTextColor)
            invalidate()
        }
    }

    fun setSuffixTextColor(@ColorInt suffixTextColor: Int) {
        // -1 marks an unset color, so it is ignored
        if (suffixTextColor != -1) {
            this.suffixTextColor = suffixTextColor
            formFieldEditText.setSuffixTextColor(suffixTextColor)
            invalidate()
        }
    }

    /**
     * Unlike the color setters there is no sentinel here; 0, the attribute default, is applied as
     * is.
     */
    fun setPrefixAndSuffixPadding(prefixAndSuffixPadding: Int) {
        this.prefixAndSuffixPadding = prefixAndSuffixPadding
        formFieldEditText.setPrefixAndSuffixPadding(prefixAndSuffixPadding)
        invalidate()
    }

    /**
     * Every direct child gets the new enabled state. An enabled field gets back its stored colors
     * with normal style; a disabled one turns italic and gray, loses focus, and hides an error
     * subtitle.
     */
    fun setEnableField(isEnableField: Boolean) {
        this.isEnableField = isEnableField
        enableAllFields(isEnableField)
        // The current typeface is reused so only its style changes, keeping the font family.
        val typeface = formFieldEditText.typeface

        if (isEnableField) {
            formFieldEditText.setTypeface(typeface, Typeface.NORMAL)
            formFieldEditText.setPrefixTextColor(prefixTextColor)
            formFieldEditText.setSuffixTextColor(suffixTextColor)
            formFieldEditText.setTextColor(editTextColor)

        } else {
            formFieldEditText.setTypeface(typeface, Typeface.ITALIC)
            // Re-applies the stored text; since isEnableField is already false, setText skips
            // validation and only refreshes the label position.
            setText(text)
            formFieldEditText.clearFocus()

            //disabled color implementation
            formFieldEditText.setPrefixTextColor(ContextCompat.getColor(context, R.color.quaternaryGray))
            formFieldEditText.setSuffixTextColor(ContextCompat.getColor(context, R.color.quaternaryGray))
            formFieldEditText.setTextColor(ContextCompat.getColor(context, R.color.quaternaryGray))

            // A disabled field in error state does not show its error message.
            if (error) {
                formFieldSubtitle.visibility = View.GONE
            }
        }
    }

    /**
     * The lint warning is suppressed because the listener calls performClick itself on ACTION_UP.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setClearableField(clearable: Boolean) {
        this.clearable = clearable
        if (clearable) {
            this.formFieldEditText.setOnTouchListener(object : OnTouchListener {
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // The clear icon appears on touch-down only when there is non-blank
                            // text; returning false leaves cursor placement and focus to the edit
                            // text.
                            if (formFieldEditText.getText()?.isNotBlank() == true) {
                                showClearIcon(true)
                            }
                            return false
                        }
                        MotionEvent.ACTION_UP -> {
                            view.performClick()
                            if (formFieldEditText.getText()?.isNotBlank() == true) {
                                // index 2 is the end compound drawable, i.e. the clear icon
                                val clearIcon = formFieldEditText.compoundDrawablesRelative[2]
                                val isRtl = formFieldEditText.layoutDirection == View.LAYOUT_DIRECTION_RTL
                                // The icon sits at the end edge: in left-to-right layouts a tap
                                // clears when x >= width - iconWidth, in right-to-left when x <=
                                // iconWidth. Example: width 400 and icon width 48 means taps at x
                                // 352 or more clear the text.
                                if (clearIcon != null && (if (isRtl) motionEvent.x <= clearIcon.bounds.width() else motionEvent.x >= formFieldEditText.width - clearIcon.bounds.width())) {
                                    setText("")
                                    showClearIcon(false)
                                }
                            }
                        }
                    }
                    // False is returned for every action, so the edit text still handles the touch
                    // normally.
                    return false
                }
            })
        } else {
            // Turning the option off removes both the touch handling and any icon already shown.
            this.formFieldEditText.setOnTouchListener(null)
            showClearIcon(false)
        }

    }

    /**
     * Null and -1 are both treated as unset: they leave the stored value and the edit text's
     * current input type unchanged.
     */
    fun setInputType(inputType: Int?) {
        if (inputType != null && inputType != -1) {
            this.inputType = inputType
            formFieldEditText.inputType = inputType
        }
    }

    /**
     * Any existing LengthFilter is dropped first, so repeated calls never stack limits, and the
     * edit text's other filters are kept. Example: 10 replaces an earlier limit of 20 and cuts
     * typed or pasted text at 10 characters; -1 removes the limit.
     */
    fun setMaxCharacterCount(maxCount: Int) {
        maxCharacterCount = maxCount
        if (maxCount == -1) {
            // Remove all length filters
            val filters = formFieldEditText.filters;
            formFieldEditText.setFilters(
                filters.filter { f -> f !is InputFilter.LengthFilter }.toTypedArray()
            );
        } else {
            // Add length filter to remove exceeding characters from string
            val filters = formFieldEditText.filters.filter { f -> f !is InputFilter.LengthFilter }.toMutableList();
            filters.add(InputFilter.LengthFilter(maxCount));
            formFieldEditText.setFilters(filters.toTypedArray());
        }
    }


    /**
     * Refreshing at once makes the counter appear, or the regular subtitle return, without waiting
     * for a text change.
     */
    fun setCounterEnabled(counterEnabled: Boolean) {
        this.counterEnabled = counterEnabled
        refreshSubtitleVisibility()
    }

    fun setSelectAllOnFocus(selectAllOnFocus: Boolean) {
        this.selectAllOnFocus = selectAllOnFocus
        formFieldEditText.setSelectAllOnFocus(selectAllOnFocus)
    }

    /**
     * The list is created on first use; nothing stops duplicates, so a watcher added twice is
     * called twice.
     */
    fun addTextChangedListener(watcher: TextWatcher) {
        if (textWatchers == null) {
            textWatchers = ArrayList();
        }
        textWatchers?.add(watcher)
    }

    /**
     * Replaces any previous listener rather than adding another.
     */
    fun addFocusChangedListener(
        focusChangeListener: android.view.View.OnFocusChangeListener
    ) {
        this.focusWatcher = focusChangeListener
    }

    /**
     * Only the first matching occurrence is removed; an unknown watcher, or a call before any add,
     * does nothing.
     */
    fun removeTextChangedListener(watcher: TextWatcher) {
        val index = textWatchers?.indexOf(watcher) ?: -1
        if (index >= 0) {
            textWatchers?.removeAt(index)
        }
    }

    /**
     * The validator is consulted after each text change, by setText for enabled non-empty text,
     * and by the counter refresh.
     */
    fun setValidator(validator: (String) -> Boolean) {
        inputValidator = validator
    }

    /**
     * Moves the label from over the input back to its natural place above it, then switches it to
     * the uppercase tertiary label style. The work is posted so it runs after the current layout
     * and message processing.
     */
    private fun animateLabelToExtended(withAnimation: Boolean) {
        if (!canUpdateFloatingLabel) {
            return
        }

        // A Handler built without arguments posts to the calling thread's looper.
        Handler().post {

            // A label content height of 0 means it has not been measured, so the move is skipped.
            if (formFieldLabel.height - (formFieldLabel.compoundPaddingBottom + formFieldLabel.compoundPaddingTop) == 0) {
                return@post
            }
            if (withAnimation) {

                // dy is the vertical distance from the label's top to the edit text's top; dx
                // lines the label up with where text starts after the prefix.
                val dy = (formFieldEditText.top + 0).toFloat() - formFieldLabel.top
                val dx = (formFieldEditText.prefixCompoundPadding + 0) - formFieldLabel.compoundPaddingLeft
                //make sure you get ratio using the paddings and the heights and not using the paddings only;- IMP!
                val scaleFactorWhenTransitionIsComplete =
                    (formFieldLabel.height - (formFieldLabel.compoundPaddingBottom + formFieldLabel.compoundPaddingTop)).toFloat() /
                        (formFieldEditText.height - (formFieldEditText.compoundPaddingBottom + formFieldEditText.compoundPaddingTop))

                formFieldLabel.scaleX = scaleFactorWhenTransitionIsComplete
                formFieldLabel.scaleY = scaleFactorWhenTransitionIsComplete
                formFieldLabel.pivotX = 0f
                //the scaling pivot will be the bottom layer of the label so that the label "grows" from that point:-
                formFieldLabel.pivotY = formFieldLabel.height.toFloat()

                formFieldLabel.translationX = dx.toFloat()
                formFieldLabel.translationY = dy
                // Animates translation back to 0 and scale back to 1 over the short animation
                // time.
                formFieldLabel.animate()
                    .setDuration(standardAnimationDurationMilli)
                    .translationX(0.0f)
                    .translationY(0.0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction(object : Runnable {
                        // The uppercase tertiary style is applied only once the label has reached
                        // its final place.
                        override fun run() {
                            formFieldLabel.setAllCaps(true)
                            TextViewCompat.setTextAppearance(formFieldLabel, R.style.Label_TertiaryText)

                        }
                    }).start()
            } else {
                // Without animation, the label jumps straight to its natural place, scale and
                // style.
                formFieldLabel.scaleX = 1f
                formFieldLabel.scaleY = 1f
                formFieldLabel.pivotX = 0f
                //the scaling pivot will be the bottom layer of the label so that the label "grows" from that point:-
                formFieldLabel.pivotY = formFieldLabel.height.toFloat()

                formFieldLabel.translationX = 0f
                formFieldLabel.translationY = 0f
                formFieldLabel.setAllCaps(true);
                TextViewCompat.setTextAppearance(formFieldLabel, R.style.Label_TertiaryText)


            }
        }
    }

    /**
     * Moves the label down to sit over the input, in the caption style, when the field is empty
     * and unfocused. Like the extend path, it does nothing before the first layout and runs
     * posted.
     */
    private fun animateLabelToCollapsed(withAnimation: Boolean) {
        if (!canUpdateFloatingLabel) {
            return
        }

        Handler().post {
            // The caption style is set before the height check, so an unmeasured label still
            // changes style even though it is not moved.
            formFieldLabel.setAllCaps(false)
            TextViewCompat.setTextAppearance(formFieldLabel, R.style.Caption_QuaternaryText)

            if (formFieldLabel.height - (formFieldLabel.compoundPaddingBottom + formFieldLabel.compoundPaddingTop) == 0) {
                return@post
            }

            // The ratio of label content height to edit text content height, in the same form as
            // the extend path.
            val scaleFactor: Float =
                ((formFieldLabel.height - (formFieldLabel.compoundPaddingBottom + formFieldLabel.compoundPaddingTop)).toFloat() / (formFieldEditText.height - (formFieldEditText.compoundPaddingBottom + formFieldEditText.compoundPaddingTop)))

            if (withAnimation) {
                val dy = (formFieldEditText.top + 0).toFloat() - formFieldLabel.top
                val dx = (formFieldEditText.prefixCompoundPadding + 0) - formFieldLabel.compoundPaddingLeft

                // The label starts at its natural place and the scale factor, then grows to scale
                // 1 while translating onto the input.
                formFieldLabel.scaleX = scaleFactor
                formFieldLabel.scaleY = scaleFactor
                formFieldLabel.pivotX = 0f
                //the scaling pivot will be the bottom layer of the label so that the label "grows" from that point:-
                formFieldLabel.pivotY = formFieldLabel.height.toFloat()

                formFieldLabel.translationX = 0f
                formFieldLabel.translationY = 0f

                formFieldLabel.animate()
                    .setDuration(standardAnimationDurationMilli)
                    .translationX(dx.toFloat())
                    .translationY(dy)
                    .scaleX(1f)
                    .scaleY(1f).start()
            } else {
                // Without animation, the label is placed directly over the input at full scale.
                val dy = (formFieldEditText.top + 0).toFloat() - formFieldLabel.top
                val dx = (formFieldEditText.prefixCompoundPadding + 0) - formFieldLabel.compoundPaddingLeft

                formFieldLabel.scaleX = 1f
                formFieldLabel.scaleY = 1f
                formFieldLabel.pivotX = 0f
                //the scaling pivot will be the bottom layer of the label so that the label "grows" from that point:-
                formFieldLabel.pivotY = formFieldLabel.height.toFloat()

                formFieldLabel.translationX = dx.toFloat()
                formFieldLabel.translationY = dy
                formFieldLabel.setAllCaps(false)
                TextViewCompat.setTextAppearance(formFieldLabel, R.style.Caption_QuaternaryText)
            }
        }
    }

    /**
     * Only direct children are touched; mapNotNull skips any index that returns no child.
     */
    private fun enableAllFields(enabled: Boolean) {

        (0 until childCount)
            .mapNotNull { getChildAt(it) }
            .forEach {
                it.isEnabled = enabled
            }
    }

    /**
     * Keeps the label's current typeface family and changes only its style.
     */
    private fun setLabelToBold(isBold: Boolean) {
        if (isBold) {
            formFieldLabel.setTypeface(formFieldLabel.typeface, Typeface.BOLD)
        } else {
            formFieldLabel.setTypeface(formFieldLabel.typeface, Typeface.NORMAL)
        }
    }

    /**
     * With the counter on, the subtitle and the error text are both overwritten with the counter
     * string, the row is forced visible, and error is set when a limit exists and is exceeded or
     * the validator rejects. Example: a limit of 10 and 12 characters gives error; with limit -1
     * only the validator can set it. With the counter off, the row shows only if there is subtitle
     * or error text.
     */
    private fun refreshSubtitleVisibility() {
        if (counterEnabled) {
            val characterCount = context.resources.getString(
                R.string.formFieldCharacterCounterFormat,
                text.length,
                maxCharacterCount
            )
            subtitle = String.format(characterCount)
            errorText = subtitle
            formFieldSubtitle.visibility = View.VISIBLE
            setError((maxCharacterCount != kDefaultMaxCharacterCount && text.length > maxCharacterCount) || inputValidator?.invoke(text) == false)
        } else if (subtitle.isEmpty() && errorText.isEmpty()) {
            formFieldSubtitle.visibility = View.GONE
        } else {
            formFieldSubtitle.visibility = View.VISIBLE
        }
    }

    /**
     * Visibility is refreshed before the subtitle text is chosen, and with the counter on the new
     * error text is overwritten by the counter string.
     */
    fun setErrorText(errorText: String) {
        this.errorText = errorText
        refreshSubtitleVisibility()
        refreshErrorTextOrSubtitle()
    }

    /**
     * Only the subtitle text and colors follow the new flag; visibility is left as it is.
     */
    fun setError(error: Boolean) {
        this.error = error
        refreshErrorTextOrSubtitle()
    }

    /**
     * Sets the selection to the given indexes.
     */
    fun setSelection(start: Int, stop: Int) {
        formFieldEditText.setSelection(start, stop)
    }

    /**
     * Sets the selection to the given index.
     */
    fun setSelection(index: Int) {
        formFieldEditText.setSelection(index)
    }

    /** Selects the entire text content of the view. */
    fun selectAll() {
        formFieldEditText.selectAll()
    }

    /**
     * In error state the subtitle shows the error text; otherwise it shows the subtitle. Red or
     * gray coloring, and tinting of the edit text's background, apply only while the field is
     * enabled.
     */
    private fun refreshErrorTextOrSubtitle() {
        if (error) {
            formFieldSubtitle.setText(errorText)
            if (this.isEnableField) {
                // mutate gives this background its own drawable state, so the red filter does not
                // spread to other views sharing the same drawable.
                formFieldEditText.background.mutate()
                    .setColorFilter(
                        ContextCompat.getColor(context, R.color.secondaryRed),
                        PorterDuff.Mode.SRC_ATOP
                    )
                formFieldSubtitle.setTextColor(ContextCompat.getColor(context, R.color.secondaryRed))
            }
        } else {
            formFieldSubtitle.setText(subtitle)
            if (this.isEnableField) {
                formFieldSubtitle.setTextColor(ContextCompat.getColor(context, R.color.secondaryGray))
                formFieldEditText.background.clearColorFilter()
            }
        }
    }

    /**
     * Error is set only when a validator exists and rejects the text. The clear icon needs all
     * three of non-blank text, a clearable field and focus.
     */
    private fun validateText(string: String) {
        setError(inputValidator != null && inputValidator?.invoke(string) == false)
        showClearIcon(string.isNotBlank() && clearable && formFieldEditText.hasFocus())
    }

    /**
     * Showing the icon also clears the suffix, because the suffix and the clear icon share the end
     * of the field.
     */
    private fun showClearIcon(show: Boolean) {
        if (show) {
            formFieldEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_close_24dp,
                0
            )
            setSuffix("")  // remove suffix when showing clear icon
        } else {
            formFieldEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * The field values are copied into a SavedState that wraps the parent's state; a null
     * inputType is stored as 0, and with no parent state nothing is saved.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        return if (superState != null) {
            SavedState(superState).also {
                it.label = label
                it.hint = hint
                it.text = text
                it.subtitle = subtitle
                it.errorText = errorText
                it.suffix = suffix
                it.prefix = prefix
                it.counterEnabled = counterEnabled
                it.maxCharacterCount = maxCharacterCount
                it.isEnableField = isEnableField
                it.error = error
                it.clearable = clearable
                it.inputType = inputType ?: 0
                it.selectAllOnFocus = selectAllOnFocus
                it.prefixTextColor = prefixTextColor
                it.suffixTextColor = suffixTextColor
                it.editTextColor = editTextColor
                it.prefixAndSuffixPadding = prefixAndSuffixPadding
            }
        } else null
    }

    /**
     * A state from elsewhere goes straight to the parent. Otherwise the parent state is restored
     * first, then each field is reapplied through its setter, and a final updateLabelAndHint
     * settles the label and hint for the restored text and focus.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is FormField.SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)
        setLabel(state.label)
        setHint(state.hint)
        setText(state.text)
        setSubtitle(state.subtitle)
        setErrorText(state.errorText)
        setSuffix(state.suffix)
        setPrefix(state.prefix)
        setCounterEnabled(state.counterEnabled)
        setMaxCharacterCount(state.maxCharacterCount)
        setEnableField(state.isEnableField)
        setError(state.error)
        setClearableField(state.clearable)
        setInputType(state.inputType)
        setSelectAllOnFocus(state.selectAllOnFocus)
        setPrefixTextColor(state.prefixTextColor)
        setSuffixTextColor(state.suffixTextColor)
        setEditTextColor(state.editTextColor)
        setPrefixAndSuffixPadding(state.prefixAndSuffixPadding)
        updateLabelAndHint()
    }

    // Not a scrolling container, so children show their pressed state right away
    override fun shouldDelayChildPressedState(): Boolean {
        return false;
    }

    /**
     * Defaults match the FormField fields' defaults, so a SavedState that was never filled
     * describes an empty, enabled field.
     */
    class SavedState : BaseSavedState {
        var label: String = ""
        var text: String = ""
        var hint: String = ""
        var subtitle: String = ""
        var errorText: String = ""
        var suffix: String = ""
        var prefix: String = ""
        var maxCharacterCount: Int = -1
        var isEnableField: Boolean = true
        var inputType: Int = -1
        var prefixTextColor: Int = -1
        var suffixTextColor: Int = -1
        var editTextColor: Int = -1
        var counterEnabled: Boolean = false
        var error: Boolean = false
        var clearable: Boolean = false
        var selectAllOnFocus: Boolean = false
        var prefixAndSuffixPadding: Int = 0

        /**
         * Constructor called from [FormField.onSaveInstanceState]
         */
        constructor(superState: Parcelable) : super(superState)

        /**
         * Constructor called from [CREATOR]
         */
        private constructor(parcelIn: Parcel) : super(parcelIn) {
            // The read order must match writeToParcel exactly, since a Parcel has no field names;
            // a null string read back becomes "".
            label = parcelIn.readString() ?: ""
            text = parcelIn.readString() ?: ""
            hint = parcelIn.readString() ?: ""
            subtitle = parcelIn.readString() ?: ""
            errorText = parcelIn.readString() ?: ""
            suffix = parcelIn.readString() ?: ""
            prefix = parcelIn.readString() ?: ""
            // Booleans travel as ints, 1 for true and 0 for false.
            counterEnabled = parcelIn.readInt() == 1
            maxCharacterCount = parcelIn.readInt()
            isEnableField = parcelIn.readInt() == 1
            error = parcelIn.readInt() == 1
            clearable = parcelIn.readInt() == 1
            inputType = parcelIn.readInt()
            selectAllOnFocus = parcelIn.readInt() == 1
            prefixTextColor = parcelIn.readInt()
            suffixTextColor = parcelIn.readInt()
            editTextColor = parcelIn.readInt()
            prefixAndSuffixPadding = parcelIn.readInt()
        }

        override fun writeToParcel(parcelOut: Parcel, flags: Int) {
            // The parent state is written first, matching the super(parcelIn) read in the parcel
            // constructor.
            super.writeToParcel(parcelOut, flags)
            parcelOut.writeString(label)
            parcelOut.writeString(text)
            parcelOut.writeString(hint)
            parcelOut.writeString(subtitle)
            parcelOut.writeString(errorText)
            parcelOut.writeString(suffix)
            parcelOut.writeString(prefix)
            parcelOut.writeInt(if (counterEnabled) 1 else 0)
            parcelOut.writeInt(maxCharacterCount)
            parcelOut.writeInt(if (isEnableField) 1 else 0)
            parcelOut.writeInt(if (error) 1 else 0)
            parcelOut.writeInt(if (clearable) 1 else 0)
            parcelOut.writeInt(inputType)
            parcelOut.writeInt(if (selectAllOnFocus) 1 else 0)
            parcelOut.writeInt(prefixTextColor)
            parcelOut.writeInt(suffixTextColor)
            parcelOut.writeInt(editTextColor)
            parcelOut.writeInt(prefixAndSuffixPadding)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormField.SavedState> = object : Parcelable.Creator<FormField.SavedState> {
                override fun createFromParcel(parcelIn: Parcel): FormField.SavedState = FormField.SavedState(parcelIn)
                // Returns an array of the requested size with every slot null.
                override fun newArray(size: Int): Array<FormField.SavedState?> = arrayOfNulls<FormField.SavedState>(size)
            }
        }
    }
}
