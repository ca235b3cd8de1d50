/*
 * Hosts a modal dialog's body as a FrameLayout. At construction it inflates its layout and applies
 * themed padding, margins and a fading dissolve strip. The setters only record text, alignment or
 * a custom layout id, and apply(dialog) then builds the content into the default layout in a fixed
 * order. A custom layout takes priority over text. Layout and scroll listeners show the dissolve
 * strip only while the scroll view's content is taller than its viewport and not scrolled to the
 * end.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.NestedScrollView
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface
import kotlin.jvm.JvmOverloads

open class IDSModalDialogContentView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0, @StyleRes defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IDSModalDialogInterface {

    /**
     * Holds the TextView built by updateContentText. It is reset to null when a custom layout
     * replaces the text, so the alignment step then does nothing.
     */
    private var mContentTextView: TextView? = null
    private var mContentText: CharSequence? = null
    /**
     * A null value means the alignment is read from the theme during apply.
     */
    private var mContentTextAlignment: IDSModalDialogInterface.ContentTextAlignment? = null
    /**
     * Zero means no custom layout; only positive ids are inflated.
     */
    private var mContentCustomViewId = 0
    private lateinit var mContentLayout: FrameLayout
    /**
     * Unlike the other settings, this one takes effect as soon as it is set, not during apply.
     */
    private var mContentLayoutPaddingType: IDSModalDialogInterface.ContentLayoutPaddingType = IDSModalDialogInterface.ContentLayoutPaddingType.NONE
    private lateinit var mContentDefaultLayout: FrameLayout
    private lateinit var mScrollView: NestedScrollView
    private lateinit var mDissolveView: View

    init {
        init(context)
    }

    /**
     * The order matters. The custom view step clears any pending text, so a custom layout wins
     * when both are set. Alignment needs the text view that was just created. The emptiness check
     * runs last so it sees the final children.
     */
    override fun apply(dialog: AppCompatDialog) {
        updateContentCustomView()
        updateContentText()
        updateContentTextAlignment()
        updateDissolveView()
        hideIfEmpty()
    }


    private fun hideIfEmpty() {
        if (hasNoContents()) {
            mContentLayout.visibility = GONE
        }
    }

    /**
     * This re-applies only the themed left and right padding and sets top and bottom to 0, which
     * undoes any padding added by setContentLayoutPaddingType.
     */
    fun setBackgroundInset() {
        initContentLayoutInsetDD()
    }

    /**
     * The text is only stored here; it becomes visible on the next apply.
     */
    fun setContentText(text: CharSequence?) {
        mContentText = text
    }

    fun setContentText(@StringRes textId: Int) {
        mContentText = context.getText(textId)
    }

    fun setContentTextAlignment(alignment: IDSModalDialogInterface.ContentTextAlignment) {
        mContentTextAlignment = alignment
    }

    /**
     * The layout id is only stored here; apply inflates it and drops any text.
     */
    fun setContentCustomView(@LayoutRes layoutResID: Int) {
        mContentCustomViewId = layoutResID
    }

    /**
     * Unaffected sides keep their current padding, so calling this with TOP and then BOTTOM leaves
     * both top and bottom padding set.
     */
    fun setContentLayoutPaddingType(paddingType: IDSModalDialogInterface.ContentLayoutPaddingType) {
        mContentLayoutPaddingType = paddingType
        updateContentLayoutPadding()
    }

    /**
     * This returns true before apply, and also when neither text nor a custom layout was given.
     */
    fun hasNoContents(): Boolean {
        return mContentDefaultLayout.childCount == 0
    }

    private fun init(context: Context) {
        // Passing this view as the root attaches the inflated content directly to it.
        val view = inflate(context, R.layout.ids_modal_dialog_content_view, this)
        mContentLayout = view.findViewById(R.id.modalDialogContentLayout)
        mContentDefaultLayout = view.findViewById(R.id.modalDialogContentDefaultLayout)
        mScrollView = view.findViewById(R.id.modalDialogContentNestedScrollView)
        mDissolveView = view.findViewById(R.id.modalDialogContentDissolveView)
        initModalDialogContentDD()
    }

    private fun initModalDialogContentDD() {
        initContentLayoutInsetDD()
        initContentSectionDD()
        setDissolveViewDD()
    }

    /**
     * Only the horizontal insets come from the theme; top and bottom are set to zero.
     */
    private fun initContentLayoutInsetDD() {
        val leftPadding = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_left)
        val rightPadding = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_right)
        mContentLayout.setPadding(leftPadding, 0, rightPadding, 0)
    }

    /**
     * The same left and right dimensions serve as the scroll view's side padding and the dissolve
     * view's side margins.
     */
    private fun initContentSectionDD() {
        val startMargin = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_left)
        val endMargin = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_right)
        val topMargin = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_top)
        val bottomMargin = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_bottom)

        setScrollViewParameters(topMargin, bottomMargin, startMargin, endMargin)
        setDissolveViewParameters(startMargin, endMargin, bottomMargin)
    }

    private fun setDissolveViewDD() {
        val dissolveViewBackgroundColor = IDSBaseDesignData.getThemedColor(context, R.attr.ids_body_overflow_default_background_color)
        val dissolveMinHeight = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_overflow_default_height)
        // Themed opacities are percentages; convert them to 0..255 alpha values
        val dissolveStartOpacity = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_body_overflow_default_start_opacity) * 255 / 100
        // Example: a themed value of 50 gives 50 * 255 / 100 = 127, because integer division
        // truncates 127.5.
        val dissolveEndOpacity = IDSBaseDesignData.getThemedInteger(context, R.attr.ids_body_overflow_default_end_opacity) * 255 / 100
        val dissolveStartOpacityColor = ColorUtils.setAlphaComponent(dissolveViewBackgroundColor, dissolveStartOpacity)
        val dissolveEndOpacityColor = ColorUtils.setAlphaComponent(dissolveViewBackgroundColor, dissolveEndOpacity)

        // mutate() keeps the color change from affecting other users of the same drawable
        // resource. The cast throws if the resource is missing or is not a gradient.
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ids_modal_dialog_content_dissolve_gradient, null)?.mutate() as GradientDrawable
        drawable.colors = intArrayOf(dissolveStartOpacityColor, dissolveEndOpacityColor)
        drawable.setSize(drawable.intrinsicWidth, this.height)
        mDissolveView.background = drawable
        // The minimum height keeps the strip at the themed height even when it has no content of
        // its own.
        mDissolveView.minimumHeight = dissolveMinHeight
    }

    private fun setDissolveViewParameters(startMargin: Int, endMargin: Int, bottomMargin: Int) {
        // The cast requires the parent to give this view margin-capable layout params.
        val dissolveLayoutParam = mDissolveView.layoutParams as MarginLayoutParams
        dissolveLayoutParam.apply {
            marginStart = startMargin
            marginEnd = endMargin
            this.bottomMargin = bottomMargin
        }
    }

    /**
     * The vertical insets become margins outside the scroll view, while the horizontal insets
     * become padding inside it.
     */
    private fun setScrollViewParameters(topMargin: Int, bottomMargin: Int, startPadding: Int, endPadding: Int) {
        val scrollLayoutParam = mScrollView.layoutParams as MarginLayoutParams
        scrollLayoutParam.apply {
            this.topMargin = topMargin
            this.bottomMargin = bottomMargin
        }
        mScrollView.setPadding(startPadding, 0, endPadding, 0)
    }

    private fun updateDissolveView() {
        setDissolveGlobalLayoutVisibility()
        setDissolveScrollChangeVisibility()
    }

    /**
     * On every scroll, diff is the last child's bottom minus the bottom of the visible area.
     * Example: with a child bottom of 1200 and a height of 500, scrollY 700 gives 0 and hides the
     * strip, while scrollY 600 gives 100 and shows it.
     */
    private fun setDissolveScrollChangeVisibility() {
        mScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                val diff: Int = view.getChildAt(view.childCount - 1).bottom - (view.height + scrollY)
                setDissolveVisible(diff != 0)
            }
        })
    }

    private fun setDissolveVisible(visible: Boolean) {
        if (visible) {
            mDissolveView.visibility = VISIBLE
        } else {
            mDissolveView.visibility = GONE
        }
    }

    /**
     * The listener sets the strip's visibility on each layout pass until the scroll view has a
     * nonzero height, then removes itself. Later changes are handled by the scroll listener.
     */
    private fun setDissolveGlobalLayoutVisibility() {
        val vto: ViewTreeObserver = mScrollView.viewTreeObserver
        if (vto != null) {
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    setDissolveVisible(canScroll())
                    if (mScrollView.height != 0) {
                        val viewTreeObserver = mScrollView.viewTreeObserver
                        viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
    }

    /**
     * hasPadding is the height left inside the vertical padding. Scrolling is possible when the
     * first child plus its vertical margins is taller than that. Example: a 400 px view with no
     * padding and a 500 px child returns true. This requires a child with FrameLayout params.
     */
    private fun canScroll(): Boolean {
        val child = mScrollView.getChildAt(0)
        val childLayoutParams = child?.layoutParams as FrameLayout.LayoutParams
        val hasPadding = (mScrollView.height - (mScrollView.paddingTop + mScrollView.paddingBottom))
        return (hasPadding < (child.height + childLayoutParams.topMargin + childLayoutParams.bottomMargin))
    }

    /**
     * Existing children are removed first, so calling apply again replaces the text view instead
     * of stacking a second one.
     */
    private fun updateContentText() {
        if (mContentText != null) {
            mContentDefaultLayout.removeAllViews()
            mContentTextView = createContentTextView()
            mContentTextView?.text = mContentText
            mContentTextView?.let { mContentDefaultLayout.addView(it) }
        }
    }

    private fun createContentTextView(): TextView {
        val textView = TextView(context)
        textView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.id = R.id.ids_modalDialogContentDefaultTextView

        // The text color, font family, size, weight and line height all come from the body text
        // theme attributes.
        IDSBaseDesignData.setTypography(textView,
                R.attr.ids_body_text_default_color,
                R.attr.ids_body_text_default_font_family,
                0,
                R.attr.ids_body_text_default_font_size,
                R.attr.ids_body_text_default_font_weight,
                R.attr.ids_body_text_default_line_height)

        return textView
    }

    /**
     * An alignment set explicitly is kept; only a null value falls back to the theme. Nothing
     * happens when there is no text view.
     */
    private fun updateContentTextAlignment() {
        if (mContentTextView != null) {
            if (mContentTextAlignment == null) {
                setContentTextAlignment()
            }
            setContextTextGravity()
        }
    }

    /**
     * Any theme value other than "left" becomes CENTER.
     */
    private fun setContentTextAlignment() {
        mContentTextAlignment = when (IDSBaseDesignData.getThemedString(context, R.attr.ids_body_text_default_alignment)) {
            "left" -> IDSModalDialogInterface.ContentTextAlignment.LEFT
            else -> IDSModalDialogInterface.ContentTextAlignment.CENTER
        }
    }

    /**
     * Gravity.START follows the layout direction, so LEFT text aligns to the right in
     * right-to-left locales.
     */
    private fun setContextTextGravity() {
        if(mContentTextAlignment === IDSModalDialogInterface.ContentTextAlignment.LEFT) {
            mContentTextView?.gravity = Gravity.START
        } else {
            mContentTextView?.gravity = Gravity.CENTER
        }
    }

    /**
     * The stored text is cleared for good, so text shows again only if the custom id is no longer
     * positive and setContentText is called again.
     */
    private fun updateContentCustomView() {
        if (mContentCustomViewId > 0) {
            mContentDefaultLayout.removeAllViews()
            mContentText = null
            mContentTextView = null
            inflate(context, mContentCustomViewId, mContentDefaultLayout)
        }
    }

    /**
     * Values start from the current padding, so each case overrides only the sides it names; NONE
     * changes nothing.
     */
    private fun updateContentLayoutPadding() {
        var paddingTop = mContentLayout.paddingTop
        var paddingBottom = mContentLayout.paddingBottom

        when (mContentLayoutPaddingType) {
            IDSModalDialogInterface.ContentLayoutPaddingType.TOP_BOTTOM -> {
                paddingTop = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_top)
                paddingBottom = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_bottom)
            }
            IDSModalDialogInterface.ContentLayoutPaddingType.TOP -> {
                paddingTop = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_top)
            }
            IDSModalDialogInterface.ContentLayoutPaddingType.BOTTOM -> {
                paddingBottom = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_bottom)
            }
            else -> {}
        }
        // The start and end padding are read back unchanged, keeping the insets set at
        // construction or by setBackgroundInset.
        mContentLayout.setPadding(mContentLayout.paddingStart, paddingTop, mContentLayout.paddingEnd, paddingBottom)
    }
}
