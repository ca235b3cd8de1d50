/*
 * Builds the header strip of a modal dialog, which can hold an optional image, title, subtitle and
 * close button, with sizes, spacing, colours and type taken from theme attributes through
 * IDSBaseDesignData. Construction inflates the layout, binds its views and applies the theme's
 * insets, margins, default alignment and title typography. Most setters only record state, so a
 * change shows up only when apply(dialog) runs next. apply stores the dialog, rebuilds the linear
 * layout's children in the order image, title, subtitle, and then sets up the close button,
 * alignment, background colour and bottom margin. The close button dismisses whichever dialog was
 * last passed to apply.
 */
package com.intuit.uicomponents

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface.HeaderAlignment
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface.HeaderImageSize
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface.HeaderLayoutPaddingType

import java.io.FileNotFoundException

open class IDSModalDialogHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IDSModalDialogInterface {

    /**
     * Acts as a sentinel that updateHeaderImage compares by identity. Only this exact instance
     * means "no image", so any other drawable, even a transparent one, adds an image view.
     */
    private val noHeaderImage = ColorDrawable(Color.TRANSPARENT)
    private lateinit var mHeaderLayout: FrameLayout
    private lateinit var mHeaderFrameLayout: FrameLayout
    /**
     * Set only in apply, which is also the only path that attaches the close listener, so that
     * listener never reaches an uninitialised dialog.
     */
    private lateinit var mDialog: AppCompatDialog
    private lateinit var mHeaderLinearLayout: LinearLayout
    /**
     * The theme replaces this default during construction in initHeaderAlignmentDD.
     * setHeaderAlignment overrides it after that.
     */
    private var mHeaderAlignment: HeaderAlignment = HeaderAlignment.CENTER
    private var mShowCloseButton: Boolean = false
    private var mShowHeaderBackgroundColor: Boolean = false
    /**
     * Computed only when a filled background is requested, in initHeaderBackgroundColor, and
     * otherwise stays 0.
     */
    @ColorInt
    private var mHeaderBackgroundColor = 0

    /**
     * Bound from the inflated layout in bindHeaderViews. Callers can read it, but only this class
     * assigns it.
     */
    lateinit var closeButton: IDSButton
        private set
    private var mHeaderImage: Drawable = noHeaderImage
    private var mHeaderImageContentDescription: String = ""
    private var mHeaderImageSize: HeaderImageSize = HeaderImageSize.MEDIUM_ICON
    private var mCloseButtonIconUri: Uri? = null
    private var mHeaderTitle: CharSequence = ""
    private var mHeaderSubtitle: CharSequence = ""
    private var mHeaderLayoutPaddingType: HeaderLayoutPaddingType = HeaderLayoutPaddingType.NONE

    /**
     * These three views are created once and reused. Each apply detaches them with removeAllViews
     * and re-adds the ones that have content.
     */
    var headerImageView: ImageView = ImageView(context)
    var headerTitleView: TextView = TextView(context)
    var headerSubtitleView: TextView = TextView(context)

    /**
     * Re-applies the theme insets, which also resets the frame's bottom padding to 0. This undoes
     * a BOTTOM padding type that was set earlier.
     */
    fun setBackgroundInset() {
        initHeaderLayoutInsetDD()
    }

    /**
     * This runs after the property initialisers above it, so the header views exist here.
     * Properties declared further down, such as the close click listener, are not initialised yet.
     */
    init {
        init(context)
    }

    /**
     * The order matters. The children have to be rebuilt before hasNoContents counts them, and the
     * close button step resets the linear layout's top margin after construction set it.
     */
    override fun apply(dialog: AppCompatDialog) {
        mDialog = dialog
        updateHeaderImageAndText()
        updateCloseButton()
        updateHeaderLayoutAlignment()
        updateHeaderBackgroundColor()
        updateHeaderBottomMargin()

        // A header with no image, title, subtitle or close button collapses completely, so it
        // takes up no space in the dialog.
        if (hasNoContents()) {
            mHeaderLayout.visibility = View.GONE
        }
    }

    /**
     * Reads the URI through the content resolver and decodes it into a drawable, and the use block
     * closes the stream. If the URI is null, the stream is null or decoding returns null, the
     * current image stays as it was. Only FileNotFoundException is caught here.
     */
    fun setHeaderImage(headerImageUri: Uri?) {
        if (headerImageUri != null) {
            try {
                val stream = context.contentResolver.openInputStream(headerImageUri)
                stream?.use {
                    Drawable.createFromResourceStream(
                        resources,
                        TypedValue(),
                        it,
                        headerImageUri.toString()
                    )?.let { image -> mHeaderImage = image }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Passing the noHeaderImage sentinel here would suppress the image, but nothing outside this
     * class can reach that instance.
     */
    fun setHeaderImage(drawable: Drawable) {
        this.mHeaderImage = drawable
    }

    fun setHeaderImage(@DrawableRes imageId: Int) {
        this.mHeaderImage = context.getDrawable(imageId) ?: ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * The string resource is resolved right away. It is applied to the image view on the next
     * apply.
     */
    fun setHeaderImageContentDescription(@StringRes contentDescriptionId: Int) {
        this.mHeaderImageContentDescription = context.getString(contentDescriptionId)
    }

    fun setHeaderImageSize(imageSize: HeaderImageSize) {
        this.mHeaderImageSize = imageSize
    }

    /**
     * An empty title means updateHeaderTitle adds no title view and no spacer.
     */
    fun setHeaderTitle(text: CharSequence) {
        this.mHeaderTitle = text
    }

    fun setHeaderTitle(@StringRes textId: Int) {
        this.mHeaderTitle = context.getText(textId)
    }

    fun setHeaderSubtitle(text: CharSequence) {
        this.mHeaderSubtitle = text
    }

    fun setHeaderSubtitle(@StringRes textId: Int) {
        this.mHeaderSubtitle = context.getText(textId)
    }

    fun showHeaderBackgroundColor(show: Boolean) {
        this.mShowHeaderBackgroundColor = show
    }

    /**
     * Read only by updateCloseButton and hasNoContents, so the change takes effect on the next
     * apply.
     */
    fun showCloseButton(enabled: Boolean) {
        this.mShowCloseButton = enabled
    }

    /**
     * If no URI is ever set, setupCloseButtonIcon leaves the button's icon from the layout as it
     * is.
     */
    fun setCloseButtonIcon(uri: Uri) {
        this.mCloseButtonIconUri = uri
    }

    fun setHeaderAlignment(alignment: HeaderAlignment) {
        this.mHeaderAlignment = alignment
    }

    /**
     * Unlike the other setters, this one applies immediately. BOTTOM sets the themed bottom
     * padding. Any other type keeps whatever bottom padding the frame already has rather than
     * clearing it.
     */
    fun setHeaderLayoutPaddingType(paddingType: HeaderLayoutPaddingType) {
        this.mHeaderLayoutPaddingType = paddingType
        updateHeaderLayoutPadding()
    }

    /**
     * Only meaningful after apply has rebuilt the children. Spacers are added only after an
     * existing child, so a count of 0 means there is no image, title or subtitle.
     */
    fun hasNoContents(): Boolean {
       return mHeaderLinearLayout.childCount == 0 && !mShowCloseButton
    }

    private fun init(context: Context) {
        // Passing this as the root inflates the layout's views directly into this FrameLayout,
        // which is why findViewById below can reach them.
        inflate(context, R.layout.ids_modal_dialog_header_view, this)
        bindHeaderViews()
        initModalDialogHeaderDD()
        // Styles the title view at construction, so it is already styled before any apply.
        // createHeaderTitleView styles it again on each apply.
        updateTitleTypographyDesignData()
    }

    private fun bindHeaderViews() {
        mHeaderLayout = findViewById(R.id.modalDialogHeaderOutSideLayout)
        mHeaderFrameLayout = findViewById(R.id.modalDialogHeaderFrameLayout)
        mHeaderLinearLayout = findViewById(R.id.modalDialogHeaderLinearLayout)
        closeButton = findViewById(R.id.modalDialogHeaderCloseButton)
    }

    private fun initModalDialogHeaderDD() {
        initHeaderLayoutInsetDD()
        initHeaderSectionSpacingDD()
        initHeaderAlignmentDD()
    }

    /**
     * The left, top and right values come from separate attributes, and the bottom padding is
     * fixed at 0.
     */
    private fun initHeaderLayoutInsetDD() {
        val horizontal = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_container_default_padding_left)
        val vertical = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_container_default_padding_top)

        mHeaderFrameLayout.setPadding(
            horizontal,
            vertical,
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_container_default_padding_right),
            0
        )
    }

    /**
     * The cast assumes the inflated parent gave the linear layout MarginLayoutParams. Later,
     * updateCloseButton replaces topMargin and updateHeaderBottomMargin replaces bottomMargin.
     */
    private fun initHeaderSectionSpacingDD() {
        (mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_container_default_padding_left)
            marginEnd = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_container_default_padding_right)
            topMargin = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_container_default_padding_top)
            bottomMargin = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modal_dialog_container_default_padding_vertical)
        }
    }

    private fun initHeaderAlignmentDD() {
        // Only an exact "left" from the theme selects LEFT. Any other value falls back to CENTER.
        mHeaderAlignment =
            if (IDSBaseDesignData.getThemedString(context, R.attr.ids_header_container_default_alignment) == "left") {
                HeaderAlignment.LEFT
            } else {
                HeaderAlignment.CENTER
            }
    }

    private fun initHeaderBackgroundColor() {
        val alphaPercent = IDSBaseDesignData
            .getThemedInteger(context, R.attr.ids_header_filled_container_default_background_opacity)
        // Converts a 0–100 opacity into a 0–255 alpha with integer division. For example, 40 gives
        // 40 * 255 / 100 = 10200 / 100 = 102, and 100 gives 255.
        val alphaRGB = alphaPercent * 255 / 100

        val rgb = IDSBaseDesignData
            .getThemedColor(context, R.attr.ids_header_filled_container_default_background_color)
        val red = Color.red(rgb)
        val green = Color.green(rgb)
        val blue = Color.blue(rgb)

        // The themed colour's own alpha is discarded, and only its red, green and blue are kept
        // alongside the computed alpha.
        mHeaderBackgroundColor = Color.argb(alphaRGB, red, green, blue)
    }

    /**
     * When the flag is false, the frame's background is left as it is rather than cleared.
     */
    private fun updateHeaderBackgroundColor() {
        if (mShowHeaderBackgroundColor) {
            initHeaderBackgroundColor()
            mHeaderFrameLayout.setBackgroundColor(mHeaderBackgroundColor)
        }
    }

    private fun updateHeaderImageAndText() {
        // Clearing the children first lets apply run more than once without duplicating views or
        // spacers.
        mHeaderLinearLayout.removeAllViews()
        updateHeaderImage()
        updateHeaderTitle()
        updateHeaderSubtitle()
    }

    private fun updateHeaderImage() {
        // This is a reference comparison against the sentinel, not a comparison of drawable
        // content.
        if (mHeaderImage != noHeaderImage) {
            createHeaderImageView()
            headerImageView.setImageDrawable(mHeaderImage)
            setupHeaderImageContentDescription()
            mHeaderLinearLayout.addView(headerImageView)
            // Registered after addView, because the final size may depend on the height the view
            // reaches in its first layout pass.
            setHeaderImageViewSize()
        }
    }

    private fun setupHeaderImageContentDescription() {
        headerImageView.contentDescription = mHeaderImageContentDescription
    }

    private fun createHeaderImageView() {
        setupHeaderImageView()
        headerImageView.maxHeight =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_graphic_large_default_max_height)
    }

    @SuppressLint("ResourceType")
    private fun setupHeaderImageView() {
        headerImageView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        headerImageView.id = R.id.ids_modalDialogHeaderImage
        headerImageView.adjustViewBounds = true
        headerImageView.isFocusable = true
    }

    private fun setHeaderImageViewSize() {
        headerImageView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed before anything else so the resize runs only once, on the first
                    // global layout.
                    headerImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    headerImageView.scaleType = ImageView.ScaleType.FIT_XY
                    // Width and height both use one value, so the image ends up square. For
                    // example, NONE gives 0×0, which collapses the image view.
                    headerImageView.layoutParams.width = getHeaderViewImageHeight()
                    headerImageView.layoutParams.height = getHeaderViewImageHeight()
                }

                private fun getHeaderViewImageHeight(): Int {
                    // Any size other than NONE, SMALL_ICON or MEDIUM_ICON keeps the laid-out
                    // height, which is capped by the maxHeight set in createHeaderImageView.
                    var height = headerImageView.height
                    if (mHeaderImageSize == HeaderImageSize.NONE) {
                        height = 0
                    } else if (mHeaderImageSize == HeaderImageSize.SMALL_ICON) {
                        height = IDSBaseDesignData
                            .getThemedDimension(context, R.attr.ids_header_graphic_small_default_height)
                    } else if (mHeaderImageSize == HeaderImageSize.MEDIUM_ICON) {
                        height = IDSBaseDesignData
                            .getThemedDimension(context, R.attr.ids_header_graphic_medium_default_height)
                    }
                    return height
                }
            })
    }

    private fun updateHeaderTitle() {
        if (mHeaderTitle.isNotEmpty()) {
            addTitleTopSpaceView()
            addHeaderTitleView()
            updateHeaderTitleViewAlignment()
        }
    }

    private fun addTitleTopSpaceView() {
        // A spacer goes in only when an image is already present, so a title with no image starts
        // flush with the top of the layout.
        if (mHeaderLinearLayout.childCount > 0) {
            val spaceHeight = IDSBaseDesignData
                .getThemedDimension(context, R.attr.ids_header_title_default_spacing_top)
            mHeaderLinearLayout.addView(createSpaceViewWith(spaceHeight))
        }
    }

    /**
     * Sets the gravity of the text inside the view. The linear layout's own gravity is set
     * separately, in updateHeaderLayoutAlignment.
     */
    private fun updateHeaderTitleViewAlignment() {
        if (mHeaderAlignment == HeaderAlignment.LEFT) {
            headerTitleView.gravity = Gravity.START
        } else {
            headerTitleView.gravity = Gravity.CENTER
        }
    }

    private fun addHeaderTitleView() {
        createHeaderTitleView()
        headerTitleView.text = mHeaderTitle
        headerTitleView.isFocusable = true
        mHeaderLinearLayout.addView(headerTitleView)
    }

    private fun createHeaderTitleView() {
        setupHeaderTitleView()
        updateTitleTypographyDesignData()
    }

    @SuppressLint("ResourceType")
    private fun setupHeaderTitleView() {
        headerTitleView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        headerTitleView.id = R.id.ids_modalDialogHeaderTitle
        // Titles are limited to two lines.
        headerTitleView.maxLines = 2
    }

    private fun updateTitleTypographyDesignData() {
        IDSBaseDesignData.setTypography(headerTitleView, R.attr.ids_header_title_default_color,
            R.attr.ids_header_title_default_font_family, 0,
            R.attr.ids_header_title_default_font_size, R.attr.ids_header_title_default_font_weight,
            R.attr.ids_header_title_default_line_height)
    }

    private fun updateHeaderSubtitle() {
        if (mHeaderSubtitle.isNotEmpty()) {
            addSubtitleTopSpaceView()
            addSubtitleView()
            updateSubtitleViewAlignment()
        }
    }

    private fun updateSubtitleViewAlignment() {
        if (mHeaderAlignment == HeaderAlignment.LEFT) {
            headerSubtitleView.gravity = Gravity.START
        } else {
            headerSubtitleView.gravity = Gravity.CENTER
        }
    }

    private fun addSubtitleView() {
        createSubtitleView()
        headerSubtitleView.text = mHeaderSubtitle
        headerSubtitleView.isFocusable = true
        mHeaderLinearLayout.addView(headerSubtitleView)
    }

    private fun addSubtitleTopSpaceView() {
        // Here the spacer follows either an image or a title. A subtitle that stands alone gets no
        // spacer above it.
        if (mHeaderLinearLayout.childCount > 0) {
            val spaceHeight = IDSBaseDesignData
                .getThemedDimension(context, R.attr.ids_header_subtitle_default_spacing_top)
            mHeaderLinearLayout.addView(createSpaceViewWith(spaceHeight))
        }
    }

    /**
     * The spacer spans the full width, and its height is the given value, taken from a themed
     * dimension.
     */
    private fun createSpaceViewWith(height: Int): Space {
        return Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height
            )
        }
    }

    private fun createSubtitleView() {
        setupSubtitleView()
        updateSubtitleTypographyDesignData()
    }

    @SuppressLint("ResourceType")
    private fun setupSubtitleView() {
        headerSubtitleView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        headerSubtitleView.id = R.id.ids_modalDialogHeaderSubtitle
        // Subtitles are limited to two lines as well.
        headerSubtitleView.maxLines = 2
    }

    private fun updateSubtitleTypographyDesignData() {
        IDSBaseDesignData.setTypography(headerSubtitleView, R.attr.ids_header_subtitle_default_color,
            R.attr.ids_header_subtitle_default_font_family, 0,
            R.attr.ids_header_subtitle_default_font_size, R.attr.ids_header_subtitle_default_font_weight,
            R.attr.ids_header_subtitle_default_line_height)
    }

    private fun updateCloseButton() {
        if (mShowCloseButton) {
            setupVisibleCloseButton()
        } else {
            setupGoneCloseButton()
        }
    }

    /**
     * With the close button hidden, the content's top margin falls back to the plain container top
     * padding.
     */
    private fun setupGoneCloseButton() {
        (mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_container_default_padding_top)
        closeButton.visibility = View.GONE
    }

    // top margin leaves room for the close icon above the header contents
    private fun setupVisibleCloseButton() {
        (mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_controls_container_default_padding_top) +
                    resources.getDrawable(R.drawable.ids_close, context.theme).intrinsicHeight

        // The close button's icon is replaced only if a URI was given. Its label comes from a
        // string resource.
        closeButton.visibility = View.VISIBLE
        closeButton.contentDescription = resources.getString(R.string.ids_modal_dialog_header_close)
        setupCloseButtonIcon()
        InstrumentationCallbacks.setOnClickListenerCalled(closeButton, mCloseButtonOnClickListener)
    }

    private fun setupCloseButtonIcon() {
        mCloseButtonIconUri?.let {
            this.closeButton.setIconUri(it)
        }
    }

    /**
     * The identity check makes sure only the header's own close button dismisses the dialog.
     */
    private val mCloseButtonOnClickListener: View.OnClickListener = View.OnClickListener { view ->
        if (view === closeButton) {
            mDialog.dismiss()
        }
    }

    /**
     * Positions the children inside the linear layout. The text gravity of each child is set in
     * its own alignment update.
     */
    private fun updateHeaderLayoutAlignment() {
        if (mHeaderAlignment == HeaderAlignment.LEFT) {
            mHeaderLinearLayout.gravity = Gravity.START
        } else {
            mHeaderLinearLayout.gravity = Gravity.CENTER
        }
    }

    /**
     * A filled header uses the filled container's bottom padding as its margin. Otherwise the
     * dialog's default vertical padding is used.
     */
    private fun updateHeaderBottomMargin() {
        if (mShowHeaderBackgroundColor) {
            (mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                IDSBaseDesignData.getThemedDimension(context, R.attr.ids_header_filled_container_default_padding_bottom)
        } else {
            (mHeaderLinearLayout.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modal_dialog_container_default_padding_vertical)
        }
    }

    private fun updateHeaderLayoutPadding() {
        // The starting value is the frame's current bottom padding, which initHeaderLayoutInsetDD
        // sets to 0.
        var paddingBottom = mHeaderFrameLayout.paddingBottom
        if (mHeaderLayoutPaddingType == HeaderLayoutPaddingType.BOTTOM) {
            paddingBottom = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_modal_dialog_container_default_padding_vertical)
        }

        mHeaderFrameLayout.setPadding(
            mHeaderFrameLayout.paddingStart,
            mHeaderFrameLayout.paddingTop,
            mHeaderFrameLayout.paddingEnd,
            paddingBottom)
    }
}
