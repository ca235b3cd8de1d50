/*
 * Renders a footer of up to two action buttons from a list of ButtonItem values and reports clicks
 * by each item's request code. The constructors inflate the layout, then read the initial items
 * and the secondary-style flag from XML attributes. Assigning buttonItems stores the list and
 * calls initView, which decides which of the three buttons are visible. The per-item setters
 * change a ButtonItem and then update whichever buttons show that item's index.
 */
package com.intuit.coreui.uicomponents.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.intuit.coreui.R

/**
 * Footer layout for action buttons.
 * Only the first two button items are used:
 * * With 1 item : actionBtn1 is shown
 * * With 2 items : actionBtn1Alt and actionBtn2 are shown, actionBtn1 is hidden
 */
class ActionButtonFooterLayout : ConstraintLayout {
    var actionButtonItemClickListener: ActionButtonItemClickListener? = null
    /**
     * Backing list for buttonItems; index 0 feeds actionBtn1 and actionBtn1Alt, index 1 feeds
     * actionBtn2, and later entries are ignored.
     */
    private var items: List<ButtonItem> = emptyList()
    private lateinit var actionBtn1: Button
    private lateinit var actionBtn2: Button
    private lateinit var actionBtn1Alt: Button
    /**
     * Chooses the secondary or primary pill look for actionBtn1Alt; initView reads it, so it must
     * be set before items are rendered.
     */
    private var actionBtn2StyleSecondary: Boolean = false

    /**
     * Maps the clicked button to an item index and forwards that item's request code; does nothing
     * when no listener is set.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            actionButtonItemClickListener?.apply {
                when (v.id) {
                    R.id.actionBtn1 -> { onClickActionButtonItem(items[0].requestCode) }
                    R.id.actionBtn2 -> { onClickActionButtonItem(items[1].requestCode) }
                    // actionBtn1Alt shows the first item in the two-button layout, so it reports
                    // items[0] like actionBtn1.
                    R.id.actionBtn1Alt -> { onClickActionButtonItem(items[ 0 ].requestCode) }
                }
            }
        }
    }

    /**
     * Without attrs, init starts with no button items.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs) {
        init(context, attrs)
    }

    /**
     * The views must be found before buttonItems is assigned, because its setter calls initView,
     * which writes to them.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.layout_action_button_footer, this)
        actionBtn1 = findViewById(R.id.actionBtn1)
        actionBtn2 = findViewById(R.id.actionBtn2)
        actionBtn1Alt = findViewById(R.id.actionBtn1Alt)
        // set the attrs
        val style = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionButtonFooterLayout, 0, 0)

        // The typed array is recycled in finally even if reading an attribute throws.
        try {
            // set item1, item2
            val itemList = ArrayList<ActionButtonFooterLayout.ButtonItem>()
            // first one
            if (style.hasValue(R.styleable.ActionButtonFooterLayout_actionBtn1RequestCode)) {

                // A missing text attribute becomes an empty label instead of null.
                var text = style.getString(R.styleable.ActionButtonFooterLayout_actionBtn1Text)
                text = text ?: ""

                // The request code is read as a resource id with a default of -1, and the button
                // is enabled unless the attribute says false.
                val actionBtnItem1 = ActionButtonFooterLayout.ButtonItem(text,
                    style.getResourceId(R.styleable.ActionButtonFooterLayout_actionBtn1RequestCode, -1),
                    style.getBoolean(R.styleable.ActionButtonFooterLayout_actionBtn1Enabled, true))

                itemList.add(actionBtnItem1)

                // second one
                if (style.hasValue(R.styleable.ActionButtonFooterLayout_actionBtn2RequestCode)) {

                    // Nested under the first check, so a second request code without a first one
                    // yields no items.
                    var text = style.getString(R.styleable.ActionButtonFooterLayout_actionBtn2Text)
                    text = text ?: ""

                    val actionBtnItem2 = ActionButtonFooterLayout.ButtonItem(text,
                        style.getResourceId(R.styleable.ActionButtonFooterLayout_actionBtn2RequestCode, -1),
                        style.getBoolean(R.styleable.ActionButtonFooterLayout_actionBtn2Enabled, true))
                    itemList.add(actionBtnItem2)
                }
            }
            // Read independently of the items; stays false when the attribute is absent.
            if (style.hasValue(R.styleable.ActionButtonFooterLayout_actionBtn2StyleSecondary)) {
                actionBtn2StyleSecondary = style.getBoolean(R.styleable.ActionButtonFooterLayout_actionBtn2StyleSecondary, false)
            }

            // Rendering happens here, after actionBtn2StyleSecondary above is read.
            buttonItems = itemList


        } finally {
            style.recycle()
        }

        // set button listeners

        actionBtn1.setOnClickListener(clickListener)
        // All three buttons share clickListener, which tells them apart by view id.
        actionBtn2.setOnClickListener(clickListener)
        actionBtn1Alt.setOnClickListener(clickListener)
    }

    /**
     * Example: with [A], actionBtn1 shows A and the other two end GONE; with [A, B], actionBtn1 is
     * GONE while actionBtn1Alt shows A and actionBtn2 shows B; with an empty list all three are
     * GONE.
     */
    private fun initView() {
        // Set text here
        // check the first one
        if (buttonItems.isNotEmpty()) {
            actionBtn1.text = buttonItems[0].text
            actionBtn1.isEnabled = buttonItems[0].enabled
            actionBtn1.visibility = View.VISIBLE
            if (actionBtn1.isEnabled) {
                actionBtn1.setTextColor(ContextCompat.getColor(context, R.color.primaryTextDarkBackground))
            } else {
                actionBtn1.setTextColor(ContextCompat.getColor(context, R.color.quaternaryText))
            }
            // actionBtn1Alt is filled and shown for any non-empty list; the size check below hides
            // it again when there is only one item.
            actionBtn1Alt.text = buttonItems[0].text
            actionBtn1Alt.isEnabled = buttonItems[0].enabled
            actionBtn1Alt.visibility = View.VISIBLE
            // Runs after isEnabled is set, because the style method overrides the text color of a
            // disabled button.
            setActionBtn1AltStyle(actionBtn2StyleSecondary)
        } else {
            actionBtn1.visibility = View.GONE
        }

        // check the second one
        if (buttonItems.size >= 2) {
            actionBtn2.text = buttonItems[1].text
            actionBtn2.isEnabled = buttonItems[1].enabled
            actionBtn2.visibility = View.VISIBLE
            // With two items the first item moves from actionBtn1 to actionBtn1Alt.
            actionBtn1.visibility = View.GONE
            actionBtn1Alt.visibility = View.VISIBLE
        } else {
            actionBtn2.visibility = View.GONE
            actionBtn1Alt.visibility = View.GONE
        }
    }

    /**
     * The getter returns a new ArrayList holding the same ButtonItem objects, so editing that list
     * leaves the footer alone; the setter replaces the list and re-renders at once.
     */
    var buttonItems: List<ButtonItem>
        get() = ArrayList(items)
        set(value) {
            items = value
            initView()
        }

    /**
     * Updates the enabled state of the given item and of the buttons showing it.
     * @param buttonItem
     * @param enabled
     */
    fun setButtonItemEnabled(buttonItem: ButtonItem, enabled: Boolean) {
        // The item is changed before the lookup, which uses data-class equality, so a listed item
        // matches when its text, request code and enabled state equal the updated values.
        buttonItem.enabled = enabled
        // Each pass reads buttonItems, which copies the list; indexes above 1 have no button and
        // are ignored.
        for (i in 0 until buttonItems.size) {
            if (buttonItems[i] == buttonItem) {
                when (i) {
                    0 -> {
                        actionBtn1.isEnabled = buttonItem.enabled
                        actionBtn1Alt.isEnabled = buttonItem.enabled
                        if (actionBtn1.isEnabled) {
                            actionBtn1.setTextColor(ContextCompat.getColor(context, R.color.primaryTextDarkBackground))
                        } else {
                            actionBtn1.setTextColor(ContextCompat.getColor(context, R.color.tertiaryText))
                        }
                        // Reapplies the alt style so its text color follows the new enabled state.
                        setActionBtn1AltStyle(actionBtn2StyleSecondary)
                    }
                    // actionBtn2 only gets the enabled flag, with no text-color change.
                    1 -> actionBtn2.isEnabled = buttonItem.enabled
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Uses the same index lookup as setButtonItemEnabled: index 0 updates both actionBtn1 and
     * actionBtn1Alt.
     */
    fun setButtonItemText(buttonItem: ButtonItem, text: String) {
        buttonItem.text = text
        for (i in 0 until buttonItems.size) {
            if (buttonItems[i] == buttonItem) {
                when (i) {
                    0 -> {
                        actionBtn1.text = buttonItem.text
                        actionBtn1Alt.text = buttonItem.text
                    }
                    1 -> actionBtn2.text = buttonItem.text
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Needs at least one item; on an empty list buttonItems[0] throws IndexOutOfBoundsException.
     */
    fun setFirstButtonItemEnabled(enabled: Boolean) {
        setButtonItemEnabled(buttonItems[0], enabled)
    }

    /**
     * All fields are mutable and take part in equals and hashCode, so changing one changes which
     * list entries compare equal.
     */
    data class ButtonItem @JvmOverloads constructor(var text: String, var requestCode: Int, var enabled: Boolean = true)

    interface ActionButtonItemClickListener {
        fun onClickActionButtonItem(buttonItemRequestCode: Int)
    }

    /**
     * The disabled check runs last, so a disabled alt button gets tertiaryText text whether or not
     * isSecondary is set.
     */
    fun setActionBtn1AltStyle(isSecondary: Boolean) {
        if (isSecondary) {
            actionBtn1Alt.setBackgroundResource(R.drawable.btn_pill_secondary)
            actionBtn1Alt.setTextColor(ContextCompat.getColor(context, R.color.btn_pill_secondary_text_color))
        } else {
            actionBtn1Alt.setBackgroundResource(R.drawable.btn_pill_primary)
            actionBtn1Alt.setTextColor(ContextCompat.getColor(context, R.color.primaryTextDarkBackground))
        }

        if (!actionBtn1Alt.isEnabled)
            actionBtn1Alt.setTextColor(ContextCompat.getColor(context, R.color.tertiaryText))
    }
}
