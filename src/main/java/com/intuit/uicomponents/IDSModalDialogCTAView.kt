package com.intuit.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.appcompat.app.AppCompatDialog
import com.intuit.uicomponents.interfaces.IDSModalDialogInterface
import kotlin.jvm.JvmOverloads

/**
 * The call-to-action section of a modal dialog: the buttons its owner adds, side by side with the
 * body's horizontal inset. Hidden on apply when it holds none.
 */
open class IDSModalDialogCTAView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IDSModalDialogInterface {

    override fun apply(dialog: AppCompatDialog) {
        if (hasNoContents()) {
            visibility = GONE
        }
    }

    fun setBackgroundInset() {
        val leftPadding = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_left)
        val rightPadding = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_right)
        setPadding(leftPadding, 0, rightPadding, 0)
    }

    /**
     * TOP gives the section the body's top padding (it is the first one shown); NONE removes it.
     */
    fun setCtaLayoutPaddingType(paddingType: IDSModalDialogInterface.CTALayoutPaddingType) {
        val paddingTop = if (paddingType == IDSModalDialogInterface.CTALayoutPaddingType.TOP)
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_body_container_default_padding_top) else 0
        setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }

    fun hasNoContents(): Boolean {
        return childCount == 0
    }
}
