package com.intuit.coreui.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.intuit.coreui.R

/**
 * This compound view used for displaying switch compat
 * along with selection title in [layout_switchcompat_text]
 */
class SwitchToggleTextView @JvmOverloads constructor(
    val ctx: Context,
    val attrs: AttributeSet? = null,
    val defStyleAttr: Int = 0
):
    ConstraintLayout(ctx, attrs, defStyleAttr) {

    init {
        // Must run before any findViewById, since the child views come from this layout.
        inflate(context, R.layout.layout_switchcompat_text, this)

        // Basic initialization defined here from Xml
        attrs?.let {
            val typedArray =
                (
                    context.theme.obtainStyledAttributes(
                        it,
                        R.styleable.SwitchCompatTextView, 0, 0
                    )
                )
            val title = findViewById<TextView>(R.id.tvSwitchCompatText)
            // getText returns null when the attribute is absent, which leaves the title empty.
            title.text = typedArray.getText(R.styleable.SwitchCompatTextView_switchCompatText)
            val switchSelection = findViewById<SwitchCompat>(R.id.switchSelection)
            switchSelection.isChecked = (typedArray.getBoolean(R.styleable.SwitchCompatTextView_checked, false))

            // Unknown values fall back to the regular style through getSelectedSwitchCompatStyle.
            val itemStyle = typedArray.getInteger(
                R.styleable.SwitchCompatTextView_switchCompatTextStyle,
                SwitchStyle.ItemStyleRegular.itemStyleValue
            )

            typedArray.recycle()
            val style = SwitchStyle.getSelectedSwitchCompatStyle(itemStyle)
            setStyle(style)
        }
    }

    /**
     * @constructor
     * This constructor used when view inflate from code-side
     *
     * @property switchCompatText Selection title
     * @property checked Selection check status
     * @property switchStyle view styling config
     *
     */
    constructor(context: Context, switchCompatText: String?, checked: Boolean = false, switchStyle: SwitchStyle = SwitchStyle.ItemStyleRegular) : this(context) {
        // this(context) passes no attrs, so init skipped the XML branch; these calls set the
        // title, check state and style instead.
        setTvSwitchCompatText(switchCompatText)
        setChecked(checked)
        setStyle(switchStyle)
    }

    // sets title based on input string [switchCompatText] from code-side
    private fun setTvSwitchCompatText(switchCompatText: String?) {
        // Null and empty input both give an empty title.
        if (switchCompatText.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvSwitchCompatText).apply {
                text = ""
            }
            return
        }
        findViewById<TextView>(R.id.tvSwitchCompatText).apply {
            text = switchCompatText
        }
    }

    // setter to sets check flag to switch compat view
    fun setChecked(checked: Boolean) {
        val switchSelection = findViewById<SwitchCompat>(R.id.switchSelection)
        switchSelection.isChecked = checked
    }

    // getter to get check status of switch compat view
    fun isChecked(): Boolean {
        return findViewById<SwitchCompat>(R.id.switchSelection).isChecked
    }

    // apply style for selection title based on provided config
    private fun setStyle(itemStyle: SwitchStyle) {
        when (itemStyle) {
            SwitchStyle.ItemStyleRegular -> {
                TextViewCompat.setTextAppearance(
                    findViewById(R.id.tvSwitchCompatText),
                    R.style.Caption_PrimaryText
                )
            }
            SwitchStyle.ItemStyleHeader -> {
                TextViewCompat.setTextAppearance(
                    findViewById(R.id.tvSwitchCompatText),
                    R.style.Headline_PrimaryText
                )
            }
        }
    }

    // Interface definition for a callback to be invoked when a view is selected (checked/unchecked).
    interface SwitchCompatTextListener {
        // Called when the view selected.
        fun onCheckedChangeListener()
    }

    // Sets a listener that will be called when the selection state changes.
    fun setClickListener(listeners: SwitchCompatTextListener?) {
        val switchSelection = findViewById<SwitchCompat>(R.id.switchSelection)
        // Each call replaces the previous listener, and a null argument leaves a listener that
        // does nothing. The callback gets no state, so callers read isChecked(), and it also fires
        // on setChecked.
        switchSelection.setOnCheckedChangeListener { buttonView, isChecked ->
            listeners?.onCheckedChangeListener()
        }
    }

    // Marks this view as enabled or disabled
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Styling based on enable/disable state
        val switchSelection = findViewById<SwitchCompat>(R.id.switchSelection)
        // Disabling this layout does not disable its children, so the switch is set explicitly.
        switchSelection.isEnabled = enabled

        // Any color from the text appearance set in setStyle is overridden here.
        findViewById<TextView>(R.id.tvSwitchCompatText).setTextColor(
            ContextCompat.getColor(
                context,
                if (enabled) R.color.primaryText else R.color.quaternaryText
            )
        )
    }

    /**
     * itemStyleValue matches the integer given for switchCompatTextStyle in XML: Header is 0 and
     * Regular is 1.
     */
    enum class SwitchStyle(var itemStyleValue: Int) {
        ItemStyleHeader(0),
        ItemStyleRegular(1);

        companion object {
            @JvmStatic
            fun getSelectedSwitchCompatStyle(itemStyleValue: Int): SwitchStyle {
                return values().firstOrNull { it.itemStyleValue == itemStyleValue } ?: ItemStyleRegular
            }
        }
    }
}
