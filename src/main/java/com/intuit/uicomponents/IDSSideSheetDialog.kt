/*
 * Wraps whatever content the caller supplies into the inflated ids_side_sheet_view layout, placing
 * it inside the idsSideSheetContentContainer FrameLayout, and attaches sideSheetBehavior to that
 * container so that the behavior's dismiss callback closes the dialog. onCreate sizes the window
 * to fill the screen, sets the window animations and makes the window background transparent. show
 * then styles the container with themed background colour, elevation and start margin. That
 * styling looks the container up in the window's decor view, so a setContentView overload must
 * have run before show.
 */
package com.intuit.uicomponents

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Dialog with SideSheet behaviour
 */
class IDSSideSheetDialog @JvmOverloads constructor(
    context: Context?,
    theme: Int = 0
) : AppCompatDialog(context, theme) {

    /**
     * One instance per dialog, and each setContentView call attaches it to the newly inflated
     * container and sets its dismiss listener again.
     */
    val sideSheetBehavior: IDSSideSheetBehavior<FrameLayout> = IDSSideSheetBehavior()

    override fun setContentView(@LayoutRes layoutResId: Int) {
        val contentView = View.inflate(context, layoutResId, null)
        super.setContentView(setInternalContentView(contentView))
    }

    override fun setContentView(view: View) {
        super.setContentView(setInternalContentView(view))
    }

    /**
     * Not an override. It mirrors the two-argument Dialog overload, and the params apply to the
     * wrapper layout rather than to the caller's view.
     */
    fun setContentView(@LayoutRes layoutResId: Int, params: ViewGroup.LayoutParams?) {
        val contentView = View.inflate(context, layoutResId, null)
        super.setContentView(setInternalContentView(contentView), params)
    }

    override fun show() {
        super.show()
        // Runs after super.show() because Dialog.show triggers onCreate on first display, so the
        // window is set up and the wrapper is already installed.
        initDesignData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun initDesignData() {
        initContentContainerDesignData()
    }

    private fun initContentContainerDesignData() {
        // The container is found through the decor view because the wrapper returned by
        // setInternalContentView is what the window actually holds.
        val contentContainer = window!!.decorView.findViewById<FrameLayout>(R.id.idsSideSheetContentContainer)

        contentContainer.setBackgroundColor(
            IDSBaseDesignData.getThemedColor(
                contentContainer.context,
                R.attr.ids_sideSheet_containerDefaultBackgroundColor
            )
        )

        // getThemedDimension returns an Int, while View.elevation takes a float in pixels.
        contentContainer.elevation = IDSBaseDesignData.getThemedDimension(
            contentContainer.context,
            R.attr.ids_sideSheet_containerDefaultElevation
        ).toFloat()

        (contentContainer.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
            IDSBaseDesignData.getThemedDimension(
                contentContainer.context,
                R.attr.ids_sideSheet_containerDefaultMarginStart
            )
    }

    /**
     * Returns the wrapper, not the caller's view, so every setContentView path installs the same
     * side-sheet structure around the content.
     */
    private fun setInternalContentView(sideSheetContentView: View): View {
        val wrapper = View.inflate(context, R.layout.ids_side_sheet_view, null)
        val sideSheetContentContainer = wrapper.findViewById<FrameLayout>(R.id.idsSideSheetContentContainer)
        sideSheetContentContainer.addView(sideSheetContentView)
        setSideSheetBehavior(sideSheetContentContainer)
        return wrapper
    }

    private fun setSideSheetBehavior(sideSheetContentContainer: FrameLayout) {
        // The cast holds only if the container's parent in ids_side_sheet_view is a
        // CoordinatorLayout, since the parent generates these params; otherwise it throws
        // ClassCastException.
        val layoutParams = sideSheetContentContainer.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = sideSheetBehavior
        sideSheetBehavior.setOnDismissListener(object : IDSSideSheetBehavior.OnDismissListener {
            override fun onDismiss() {
                dismiss()
            }
        })
    }

    private fun setWindowAnimations(window: Window) {
        window.attributes.windowAnimations = R.style.IDSSideSheetWindowAnimations
    }

    private fun init() {
        // If there is no window, no window setup happens.
        window?.let {
            it.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setWindowAnimations(it)
            // A transparent window background leaves only the content container's own themed
            // background visible.
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}
