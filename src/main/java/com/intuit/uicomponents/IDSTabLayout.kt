/*
 * Styles every tab of a TabLayout once, on its first global layout pass, when the tab views exist.
 * For each tab it walks the tab view's children. Text children get themed typography and a
 * selected/unselected colour list, and image children get a themed icon size and tint list. Both
 * colour lists share colorState, so the unselected colour comes first and the selected colour
 * covers all other states.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/**
 * Tab layout styled with the IDS design data.
 */
open class IDSTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.idsTabStyle,

) : TabLayout(context, attrs, defStyleAttr) {

    /**
     * The first matching entry wins, so not-selected picks the first colour and the empty array
     * makes the second apply when the tab is selected.
     */
    private val colorState = arrayOf(intArrayOf(-android.R.attr.state_selected), intArrayOf())

    init {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the styling runs only on the first layout
                // pass and not on every relayout.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                for (i in 0 until tabCount) {
                    // Indices stay within 0 until tabCount, so getTabAt is expected to return a
                    // tab here.
                    val tab = getTabAt(i)!!
                    updateTabView(tab)
                }
            }
        })
    }

    private fun updateTabView(tab: Tab) {
        // Only direct children of the tab view are inspected. A child that is neither a TextView
        // nor an ImageView is left unchanged.
        val view = tab.view
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            if (child is TextView) {
                updateTextTypographyDesignData(child)
            }else if (child is ImageView){
                updateIconImageViewSize(child)
                updateIconTint(child)
            }
        }
    }

    private fun updateTextTypographyDesignData(tabTextView: TextView){
        IDSBaseDesignData.setTypography(
            tabTextView,
            R.attr.ids_tab_textDefaultFontColor,
            R.attr.ids_tab_textDefaultFont,
            R.attr.ids_tab_textDefaultFontStyle,
            R.attr.ids_tab_textDefaultFontSize,
            R.attr.ids_tab_textDefaultFontWeight,
            R.attr.ids_tab_textDefaultLineHeight
        )
        // Called after setTypography, so this state list replaces the single colour passed there
        // and the text colour follows selection.
        updateTextTint(tabTextView)
    }

    private fun updateTextTint(textView: TextView){
        textView.setTextColor(
            ColorStateList(
                colorState,
                intArrayOf(getTextUnselectedColor(), getTextSelectedColor())
            )
        )
    }

    private fun updateIconImageViewSize(tabIconImageView: ImageView){
        // The height and width come from theme dimensions in pixels and are written straight into
        // the existing layout params.
        tabIconImageView.layoutParams.height = IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_tab_iconDefaultHeight
        )

        tabIconImageView.layoutParams.width = IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_tab_iconDefaultWidth
        )
    }

    private fun updateIconTint(tabIconImageView: ImageView){
        tabIconImageView.imageTintList = ColorStateList(
            colorState,
            intArrayOf(getIconUnselectedColor(), getIconSelectedColor())
        )
    }

    /**
     * This reads the same attribute given to setTypography as the font colour, so unselected text
     * keeps the typography colour.
     */
    private fun getTextUnselectedColor(): Int{
        return IDSBaseDesignData.getThemedColor(context,
            R.attr.ids_tab_textDefaultFontColor
        )
    }

    private fun getTextSelectedColor(): Int{
        return IDSBaseDesignData.getThemedColor(context,
            R.attr.ids_tab_textSelectedFontColor
        )
    }

    private fun getIconUnselectedColor(): Int{
        return IDSBaseDesignData.getThemedColor(context,
            R.attr.ids_tab_iconDefaultColor
        )
    }

    private fun getIconSelectedColor(): Int{
        return IDSBaseDesignData.getThemedColor(context,
            R.attr.ids_tab_iconSelectedColor
        )
    }
}
