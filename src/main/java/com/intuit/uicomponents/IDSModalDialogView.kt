/*
 * Builds a vertical dialog body from three stacked subviews (header, content and call-to-action)
 * and applies a dialog's settings to all three. The init block creates them at child indices 0, 1
 * and 2. The property setters swap a new subview in at that same index, so this order must hold.
 * apply forwards the dialog to each subview, then sets each subview's padding type from which of
 * the other two report no contents.
 */
package com.intuit.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatDialog

import com.intuit.uicomponents.interfaces.IDSModalDialogInterface

open class IDSModalDialogView : LinearLayout, IDSModalDialogInterface {

    private lateinit var mHeaderView: IDSModalDialogHeaderView
    var headerView: IDSModalDialogHeaderView
        get() = mHeaderView
        set(headerView) {
            mHeaderView = headerView
            // Slot 0 holds the header because initModalDialogView adds it first; the old view is
            // removed before the new one is inserted, so the layout keeps exactly three children.
            this.removeViewAt(0)
            this.addView(headerView, 0)

        }

    private lateinit var mContentView: IDSModalDialogContentView
    var contentView: IDSModalDialogContentView
        get() = mContentView
        set(contentView) {
            mContentView = contentView
            this.removeViewAt(1)
            this.addView(contentView, 1)
        }

    private lateinit var mCtaView: IDSModalDialogCTAView
    var ctaView: IDSModalDialogCTAView
        get() = mCtaView
        set(ctaView) {
            mCtaView = ctaView
            // After index 2 is removed only two children remain, so a plain addView appends the
            // new CTA back at index 2.
            this.removeViewAt(2)
            this.addView(ctaView)
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Runs after whichever super constructor was chosen, so all four constructors build the same
     * three subviews.
     */
    init {
        initModalDialogView(context)
    }

    override fun apply(dialog: AppCompatDialog) {
        mHeaderView.apply(dialog)
        mContentView.apply(dialog)
        mCtaView.apply(dialog)
        // Padding types are chosen only after each subview's apply, so the emptiness checks see
        // the state those calls leave.
        this.setLayoutPaddingType()
    }

    private fun initModalDialogView(context: Context) {
        this.orientation = VERTICAL
        this.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        mHeaderView = IDSModalDialogHeaderView(context)
        this.addView(mHeaderView)

        mContentView = IDSModalDialogContentView(context)
        // Height 0 with weight 1 makes the content take any height this layout has beyond what
        // header and CTA need.
        mContentView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            0,
            1f
        )
        this.addView(mContentView)

        mCtaView = IDSModalDialogCTAView(context)
        this.addView(mCtaView)
        this.setSubviewBackgroundInset()
    }

    private fun setSubviewBackgroundInset() {
        mHeaderView.setBackgroundInset()
        mContentView.setBackgroundInset()
        mCtaView.setBackgroundInset()
    }

    private fun setLayoutPaddingType() {
        this.setHeaderLayoutPaddingType()
        this.setContentLayoutPaddingType()
        this.setCtaLayoutPaddingType()
    }

    private fun setHeaderLayoutPaddingType() {

        val isContentSubViewEmpty = mContentView.hasNoContents()
        val isCtaSubViewEmpty = mCtaView.hasNoContents()
        // The header gets bottom padding only when it is the sole section with contents; any other
        // combination gives NONE.
        if (isContentSubViewEmpty && isCtaSubViewEmpty) {
            mHeaderView.setHeaderLayoutPaddingType(IDSModalDialogInterface.HeaderLayoutPaddingType.BOTTOM)
        } else {
            mHeaderView.setHeaderLayoutPaddingType(IDSModalDialogInterface.HeaderLayoutPaddingType.NONE)
        }
    }

    private fun setContentLayoutPaddingType() {

        val isHeaderSubViewEmpty = mHeaderView.hasNoContents()
        val isCtaSubViewEmpty = mCtaView.hasNoContents()

        // There are four cases by which neighbours are empty: both empty gives TOP_BOTTOM, only
        // the header empty gives TOP, only the CTA empty gives BOTTOM, and neither empty gives
        // NONE.
        if (isHeaderSubViewEmpty && isCtaSubViewEmpty) {
            mContentView.setContentLayoutPaddingType(IDSModalDialogInterface.ContentLayoutPaddingType.TOP_BOTTOM)
        } else if (isHeaderSubViewEmpty) {
            mContentView.setContentLayoutPaddingType(IDSModalDialogInterface.ContentLayoutPaddingType.TOP)
        } else if (isCtaSubViewEmpty) {
            mContentView.setContentLayoutPaddingType(IDSModalDialogInterface.ContentLayoutPaddingType.BOTTOM)
        } else {
            mContentView.setContentLayoutPaddingType(IDSModalDialogInterface.ContentLayoutPaddingType.NONE)
        }
    }

    private fun setCtaLayoutPaddingType() {

        val isHeaderSubViewEmpty = mHeaderView.hasNoContents()
        val isContentSubViewEmpty = mContentView.hasNoContents()
        // This mirrors the header rule: the CTA gets top padding only when header and content are
        // both empty.
        if (isHeaderSubViewEmpty && isContentSubViewEmpty) {
            mCtaView.setCtaLayoutPaddingType(IDSModalDialogInterface.CTALayoutPaddingType.TOP)
        } else {
            mCtaView.setCtaLayoutPaddingType(IDSModalDialogInterface.CTALayoutPaddingType.NONE)
        }
    }


}
