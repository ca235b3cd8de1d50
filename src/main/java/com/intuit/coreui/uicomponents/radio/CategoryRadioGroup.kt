/*
 * A compound view that lets the user pick a category (business, personal or split) and shows it in
 * one of two presentations: an expanded radio group with labels for editing, and a collapsed icon
 * with text for display. Construction inflates the layout, binds the child views and then applies
 * the XML attributes. Every lateinit field is bound during construction, so public methods can be
 * called right after the view is created. setType pushes one Type into both presentations so they
 * stay in step, while setViewState only chooses which presentation is visible.
 */
package com.intuit.coreui.uicomponents.radio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.intuit.coreui.R

class CategoryRadioGroup  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr){

    private var isEditState:Boolean = false
    private lateinit var typeRadioGroup: RadioGroup
    private lateinit var categoryInfoIcon: ImageView
    private lateinit var categoryInfoIconText: TextView
    private lateinit var typeRadioGroupSplit: CustomRadioButton
    private lateinit var typeRadioGroupSplitLabel:TextView
    private lateinit var labelContainer: LinearLayout

    init {
        init(context,attrs)
    }

    enum class Type {
        BUSINESS, PERSONAL, SPLIT, NONE
    }

    /**
     * Clearing first means NONE leaves no button checked instead of keeping the previous
     * selection.
     */
    private fun setExpandedState(which: Type) {
        typeRadioGroup.clearCheck()
        when (which) {
            Type.BUSINESS -> typeRadioGroup.check(R.id.typeRadioGroupBusiness)
            Type.PERSONAL -> typeRadioGroup.check(R.id.typeRadioGroupPersonal)
            Type.SPLIT -> typeRadioGroup.check(R.id.typeRadioGroupSplit)
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * The hidden presentation is set to GONE rather than INVISIBLE, so it takes no space in the
     * layout.
     */
    fun setViewState(isEditState:Boolean){
        this.isEditState = isEditState
        if(isEditState){
            setExpandedComponentsVisibility(View.VISIBLE)
            setCollapsedComponentsVisiblity(View.GONE)
        }else{
            setCollapsedComponentsVisiblity(View.VISIBLE)
            setExpandedComponentsVisibility(View.GONE)
        }
    }
    /**
     * Both presentations are updated no matter which one is currently visible, so switching state
     * later shows the same category.
     */
    fun setType(type: Type) {
        setExpandedState(type)
        setCollapsedState(type)
    }

    /**
     * Returns the view id of the checked button, not a Type; RadioGroup gives -1 when nothing is
     * checked, for example after setType(NONE).
     */
    fun getType(): Int {
        return typeRadioGroup.checkedRadioButtonId
    }

    private fun setCollapsedState(type: Type) {
        val typeText:String
        val image = when (type) {
            Type.BUSINESS -> {
                typeText = context.getString(R.string.editTransactionRadioButtonBusiness)
                ContextCompat.getDrawable(context, R.drawable.ic_small_category_business)
            }
            Type.PERSONAL -> {
                typeText = context.getString(R.string.editTransactionRadioButtonPersonal)
                ContextCompat.getDrawable(context, R.drawable.ic_small_category_personal)
            }
            Type.SPLIT -> {
                typeText = context.getString(R.string.editTransactionRadioButtonSplits)
                ContextCompat.getDrawable(context, R.drawable.ic_small_category_split)
            }
            // With NONE, the collapsed view still shows the business icon and text, even though
            // the expanded group has nothing checked.
            Type.NONE -> {
                typeText = context.getString(R.string.editTransactionRadioButtonBusiness)
                ContextCompat.getDrawable(context, R.drawable.ic_small_category_business)
            }
        }
        categoryInfoIcon.setImageDrawable(image)
        categoryInfoIcon.contentDescription = typeText
        categoryInfoIconText.text = typeText
    }

    fun setOnCheckedChangeListener(listener: RadioGroup.OnCheckedChangeListener) {
        typeRadioGroup.setOnCheckedChangeListener(listener)
    }

    fun showSplit(show: Boolean) {
        val status = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The split button and its label always change visibility together.
        typeRadioGroupSplit.visibility = status
        typeRadioGroupSplitLabel.visibility = status
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.layout_category_radio_group, this)

        typeRadioGroup = findViewById(R.id.typeRadioGroup)
        categoryInfoIcon = findViewById(R.id.categoryInfoIcon)
        categoryInfoIconText = findViewById(R.id.categoryInfoIconText)
        typeRadioGroupSplit = findViewById(R.id.typeRadioGroupSplit)
        typeRadioGroupSplitLabel = findViewById(R.id.typeRadioGroupSplitLabel)
        labelContainer = findViewById(R.id.labelContainer)

        val attributes =
            context.obtainStyledAttributes(attrs, R.styleable.CategoryRadioGroup, 0, 0)

        try {
            // The split option is shown by default when the attribute is absent.
            val showSplit = attributes.getBoolean(R.styleable.CategoryRadioGroup_showSplit, true)
            showSplit(showSplit)
            // The default of 1 makes a view without the attribute start expanded. Any value other
            // than 0 or 1 leaves every child at the visibility set in the inflated layout.
            val state = attributes.getInt(R.styleable.CategoryRadioGroup_state, 1)

            // 0 = collapsed, 1 = expanded
            when (state) {
                0 -> setViewState(false)
                1 -> setViewState(true)
                else -> { /* Do nothing*/
                }
            }

        } finally {
            // Recycling in finally returns the TypedArray even if one of the setters above throws.
            attributes.recycle()
        }
    }

    private fun setExpandedComponentsVisibility(visibility: Int){
            val components = arrayOf(typeRadioGroup,labelContainer)
            components.forEach { it.visibility = visibility }
    }

    private fun setCollapsedComponentsVisiblity(visibility: Int){
        val components = arrayOf(categoryInfoIcon,categoryInfoIconText)
        components.forEach { it.visibility = visibility }
    }
}
