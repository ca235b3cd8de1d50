package com.intuit.uicomponents

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Bottom sheets slide up from the bottom of the screen to reveal more content.
 *
 * To create a bottom sheet dialog, just use the IDSBottomSheetDialog:
 *
 * ```kotlin
 * val dialog = IDSBottomSheetDialog(this)
 * dialog.setContentView(R.layout.fragment_bottom_sheet)
 * dialog.show()
 * ```
 *
 * Alternatively, create the [BottomSheetDialog] object in an activity or fragment as a property:
 *
 * ```kotlin
 * private val dialog by lazy {
 *     IDSBottomSheetDialog(this).apply {
 *         setContentView(R.layout.fragment_bottom_sheet)
 *     }
 * }
 * ```
 *
 * Then call it when needed:
 *
 * ```kotlin
 * dialog.show()
 * ```
 *
 * To dismiss this dialog, call:
 *
 * ```kotlin
 * dialog.dismiss()
 * ```
 *
 * To dismiss it when it's touched outside:
 *
 * ```kotlin
 * dialog.setCancelable(true)
 * dialog.setCanceledOnTouchOutside(true)
 * ```
 *
 * You can set different states for the [BottomSheetDialog] by calling:
 *
 * ```kotlin
 * dialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
 * ```
 *
 * You can set one of the following states:
 * * [BottomSheetBehavior.STATE_COLLAPSED]
 * * [BottomSheetBehavior.STATE_DRAGGING]
 * * [BottomSheetBehavior.STATE_EXPANDED]
 * * [BottomSheetBehavior.STATE_HALF_EXPANDED]
 * * [BottomSheetBehavior.STATE_HIDDEN]
 * * [BottomSheetBehavior.STATE_SETTLING]
 *
 * You can set your initial state of the bottom sheet dialog by calling:
 *
 * ```
 * dialog.behavior.setState(<STATE>)
 * ```
 *
 * After you get the [BottomSheetBehavior], you can set the BottomSheetBehavior callbacks through
 * [BottomSheetBehavior.addBottomSheetCallback].
 */
open class IDSBottomSheetDialog : BottomSheetDialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, @StyleRes theme: Int) : super(context, theme)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    override fun setContentView(@LayoutRes layoutResId: Int) {
        // The caller's layout is nested inside the modal view, so the grabber and content
        // container are always present.
        super.setContentView(setInternalContentView(layoutResId))
    }

    fun setContentView(@LayoutRes layoutResId: Int, params: ViewGroup.LayoutParams?) {
        // Same wrapping as the single-argument overload; params apply to the wrapper view, not to
        // the caller's layout.
        super.setContentView(setInternalContentView(layoutResId), params)
    }

    override fun show() {
        // Styling runs after super.show() so it reaches the sheet container the dialog has built.
        // It repeats on every show.
        super.show()
        initDesignData()
    }

    //region private functions
    private fun setInternalContentView(@LayoutRes layoutResId: Int): View {
        // With a null root, the layout_ attributes on the wrapper's root are dropped; the caller's
        // layout, inflated into the content container, keeps its own.
        val view = View.inflate(context, R.layout.ids_bottom_sheet_modal_view, null)
        val contentView = view.findViewById<FrameLayout>(R.id.idsBottomSheetContentView)

        View.inflate(context, layoutResId, contentView)
        return view
    }

    private fun initDesignData() {
        val decorView = window!!.decorView
        // design_bottom_sheet is the Material id of the FrameLayout that hosts the dialog's
        // content.
        val bottomSheet = decorView.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)

        bottomSheet.setBackgroundColor( IDSBaseDesignData.getThemedColor(bottomSheet.context,R.attr.ids_bottomSheet_containerDefaultBackgroundColor))
        bottomSheet.elevation = IDSBaseDesignData.getThemedDimension(
                bottomSheet.context,R.attr.ids_bottomSheet_containerDefaultElevation
        ).toFloat()

        setGrabberDesignData(bottomSheet)
    }

    private fun setGrabberDesignData(container: FrameLayout) {
        // The grabber is found inside the container because the wrapped modal view was placed in
        // it.
        val grabber = container.findViewById<ImageView>(R.id.idsBottomSheetGrabberImageView) ?: return

        (grabber.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = IDSBaseDesignData.getThemedDimension(context,R.attr.ids_bottomSheet_grabberDefaultMarginTop)
            bottomMargin = IDSBaseDesignData.getThemedDimension(context,R.attr.ids_bottomSheet_grabberDefaultMarginBottom)
        }
    }

    //endregion
}
