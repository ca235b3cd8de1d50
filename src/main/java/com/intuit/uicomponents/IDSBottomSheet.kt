package com.intuit.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheets slide up from the bottom of the screen to reveal more content.
 *
 * To create a bottom sheet, add the IDSBottomSheet directly into CoordinatorLayout:
 *
 * ```xml
 * <androidx.coordinatorlayout.widget.CoordinatorLayout> <!-- Add the IDSBottomSheet into this. -->
 *     <com.intuit.uicomponents.IDSBottomSheet
 *         android:id="@+id/idsBottomSheet"
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content"
 *         app:contentLayout="@layout/layout_your_bottom_sheet"
 *         app:hideable="true"
 *         app:peekHeight="300dp" />
 * </androidx.coordinatorlayout.widget.CoordinatorLayout>
 * ```
 *
 * Supported attributes:
 *
 * * [android:layout_width][R.attr.layout_width]: Should always be match_parent.
 * * [android:layout_height][R.attr.layout_height]: Should always be wrap_content.
 * * [app:contentLayout][R.attr.contentLayout]: Bottom sheet content layout resource ID.
 * * [app:hideable][R.attr.hideable]: Indicate to hide or show the bottom sheet.
 * * [app:peekHeight][R.attr.peekHeight]: Indicate the default height of the bottom sheet.
 *
 * You can get the [BottomSheetBehavior] of the
 * IDSBottomSheet by calling [IDSBottomSheet.getBottomSheetBehavior]. You can set your initial
 * state of the bottom sheet by calling [BottomSheetBehavior.setState] with one of the following values:
 * * [BottomSheetBehavior.STATE_COLLAPSED]
 * * [BottomSheetBehavior.STATE_DRAGGING]
 * * [BottomSheetBehavior.STATE_EXPANDED]
 * * [BottomSheetBehavior.STATE_HALF_EXPANDED]
 * * [BottomSheetBehavior.STATE_HIDDEN]
 * * [BottomSheetBehavior.STATE_SETTLING]
 *
 * After you get the [BottomSheetBehavior], you can set the BottomSheetBehavior callbacks through
 * [BottomSheetBehavior.addBottomSheetCallback].
 *
 * You can set the content view dynamically by calling:
 * [addBottomSheetContentView] or [addBottomSheetContentView].
 *
 * You can change the dimension of the bottom sheet programmatically through:
 * [IDSBottomSheet.setLayoutParams].
 * Other properties can be set through the [BottomSheetBehavior].
 */
open class IDSBottomSheet @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var peekHeight = 0
    private var hideable = false
    private var contentLayoutId = 0
    private var bottomSheetLayoutParams: CoordinatorLayout.LayoutParams? = null

    lateinit var contentView: FrameLayout
    lateinit var grabber: ImageView

    /**
     * Returns the BottomSheetBehavior associated with the bottom sheet, setting one up
     * first if the layout params carry no behavior. The layout params must be
     * CoordinatorLayout layout params.
     */
    val bottomSheetBehavior: BottomSheetBehavior<FrameLayout>
        get() {
            // The cast throws if the view's layout params are not CoordinatorLayout params. The
            // behavior is reinstalled when missing, because BottomSheetBehavior.from throws when
            // the params carry none.
            if ((layoutParams as CoordinatorLayout.LayoutParams).behavior == null) {
                setupBottomSheetBehavior()
            }
            return BottomSheetBehavior.from(this)
        }

    init {
        init(attrs)
    }

    /**
     * Attach the [childView] on top of the [contentView] of the bottom sheet.
     */
    fun addBottomSheetContentView(childView: View?) {
        validateRequiredParentView()
        // Both overloads check for the CoordinatorLayout parent before adding anything.
        contentView.addView(childView)
    }

    /**
     * Inflate the bottom sheet view from the [childLayoutResId] and attach the inflated [View] on top
     * of the [contentView] of the bottom sheet.
     */
    fun addBottomSheetContentView(@LayoutRes childLayoutResId: Int) {
        validateRequiredParentView()
        // With a null root, the layout_ attributes on the inflated root are ignored, and the view
        // gets the FrameLayout defaults.
        contentView.addView(inflate(context, childLayoutResId, null))
    }

    private fun validateRequiredParentView() {
        if (parent !is CoordinatorLayout) {
            throw IllegalArgumentException(BOTTOM_SHEET_NOT_IN_COORDINATOR_LAYOUT_EXCEPTION_MESSAGE)
        }
    }

    companion object {
        const val BOTTOM_SHEET_NOT_IN_COORDINATOR_LAYOUT_EXCEPTION_MESSAGE: String =
            "The IDSBottomSheet is not a child of CoordinatorLayout. Add this into a CoordinatorLayout first."
    }

    //region private functions
    private fun init(attrs: AttributeSet?) {
        // Order matters here. The view is inflated before bindView so the lookups find the grabber
        // and content view. Attributes are read before the deferred listener uses them. Design
        // data comes after bindView because it touches the grabber's layout params.
        inflate(context, R.layout.ids_bottom_sheet_view, this)
        bindView()
        initAttributes(attrs)
        initBottomSheetBehavior()
        initBottomSheet()
        initDesignData()
    }

    private fun bindView() {
        grabber = findViewById(R.id.idsBottomSheetGrabberImageView)
        contentView = findViewById(R.id.idsBottomSheetContentView)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val attributeSet =
                context.theme.obtainStyledAttributes(attrs, R.styleable.IDSBottomSheet, 0, 0)

            // If the attribute is absent, peekHeight is -1.
            peekHeight =
                attributeSet.getDimensionPixelSize(R.styleable.IDSBottomSheet_peekHeight, -1)
            hideable = attributeSet.getBoolean(R.styleable.IDSBottomSheet_hideable, false)
            contentLayoutId =
                attributeSet.getResourceId(R.styleable.IDSBottomSheet_contentLayout, 0)

            attributeSet.recycle()
        }
    }

    private fun initBottomSheet() {
        updateBottomSheetProperties()
    }

    private fun updateBottomSheetProperties() {
        // The work waits for the first global layout, when the view has its parent. Adding content
        // before that would fail the CoordinatorLayout check. The listener removes itself, so this
        // runs once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                if (contentLayoutId != 0) addBottomSheetContentView(contentLayoutId)
                // Values are only filled in while the behavior still has its initial ones, so a
                // peek height or hideable flag set in code before the first layout is kept over
                // the XML value.
                if (bottomSheetBehavior.peekHeight == 0) bottomSheetBehavior.peekHeight = peekHeight
                if (!bottomSheetBehavior.isHideable) bottomSheetBehavior.isHideable = hideable
            }
        })
    }

    private fun initBottomSheetBehavior() {
        setupBottomSheetBehavior()
    }

    private fun setupBottomSheetBehavior() {
        // The same params object is reused on every call. A call made after the view's params were
        // replaced therefore puts back match_parent width and wrap_content height.
        if (bottomSheetLayoutParams == null) {
            bottomSheetLayoutParams = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // Each call installs a new behavior, so state and callbacks attached to an earlier
        // behavior are not carried over.
        bottomSheetLayoutParams!!.behavior = BottomSheetBehavior<FrameLayout>()
        setLayoutParams(bottomSheetLayoutParams)
    }

    private fun initDesignData() {
        setBackgroundColor(IDSBaseDesignData.getThemedColor(context,R.attr.ids_bottomSheet_containerDefaultBackgroundColor))
        // The themed elevation is applied as a pixel value.
        elevation = IDSBaseDesignData.getThemedDimension(
                context,R.attr.ids_bottomSheet_containerDefaultElevation
        ).toFloat()

        (grabber.layoutParams as MarginLayoutParams).apply {
            topMargin = IDSBaseDesignData.getThemedDimension(context,R.attr.ids_bottomSheet_grabberDefaultMarginTop)
            bottomMargin = IDSBaseDesignData.getThemedDimension(context,R.attr.ids_bottomSheet_grabberDefaultMarginBottom)
        }
    }

    //endregion
}
