/*
 * Reads design values from the attributes of the current theme and applies them to views. Each
 * getter resolves an attribute into a fresh TypedValue, following references, and reads one field
 * of it, so calls share no state. setTypography chains the getters on a text view's context: it
 * reads color, font name, style, size, weight and line height, has getThemedTypeface build the
 * typeface, and then derives line spacing from the font's metrics.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.content.res.ResourcesCompat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Resolves values (colors, dimensions, integers, strings, typefaces) from the attributes of the current theme.
 * Glossary -
 * Themed --> Coming out of the style or the themed elements - look into the styles for more clarification.
 */
class IDSBaseDesignData {

    companion object {
        fun getThemedColor(context: Context, colorAttr: Int) : Int {
            val value = TypedValue()
            context.theme.resolveAttribute(colorAttr, value, true)
            // data is the packed ARGB color here; if the attribute is absent, the TypedValue stays
            // untouched and 0 is returned.
            return value.data
        }

        fun getThemedDimension(context: Context, integerAttr: Int) : Int {
            val value = TypedValue()
            context.theme.resolveAttribute(integerAttr, value, true)
            // getDimension applies the unit and the display density, so 16dp at density 2.0 gives
            // 32f, rounded to 32 pixels.
            return value.getDimension(context.resources.displayMetrics).roundToInt()
        }

        fun getThemedInteger(context: Context,@AttrRes integerAttr: Int) : Int {
            val value = TypedValue()
            context.theme.resolveAttribute(integerAttr, value, true)
            return value.data
        }

        fun getThemedBoolean(context: Context,@AttrRes integerAttr: Int) : Boolean {
            val value = TypedValue()
            context.theme.resolveAttribute(integerAttr, value, true)
            // Interpolation turns a null string into "null", and toBoolean is true only for "true"
            // in any case, so every other value yields false.
            return "${value.string}".toBoolean()
        }

        fun getThemedResourceId(context: Context,@AttrRes integerAttr: Int) : Int {
            val value = TypedValue()
            context.theme.resolveAttribute(integerAttr, value, true)
            return value.resourceId
        }

        fun getThemedResourceString(context: Context, integerAttr: Int) : Any {
            val value = TypedValue()
            context.theme.resolveAttribute(integerAttr, value, true)
            // coerceToString renders the value as text whatever its type, for example a dimension
            // or a color.
            return value.coerceToString()
        }

        fun getThemedString(context: Context, integerAttr: Int) : String {
            val value = TypedValue()
            context.theme.resolveAttribute(integerAttr, value, true)
            // Falls back to an empty string when the attribute carries no string.
            return value.string?.toString() ?: ""
        }

        fun getThemedFloat(context: Context, floatAttr: Int) : Float {
            val value = TypedValue()
            context.theme.resolveAttribute(floatAttr, value, true)
            // float reads the raw data bits as a float, so the result means something only for
            // float-typed attributes.
            return value.float
        }

        fun getThemedIntegerArray(insets: String) : ArrayList<Int> {
            // Tokens are split on single spaces, e.g. "8dp 16dp" gives two entries, while a
            // doubled space yields an empty token that toFloat rejects.
            val dimens: List<String> = insets.split(" ")

            val finalDimension : ArrayList<Int> = arrayListOf()
            dimens.forEach {
                // Only a trailing "dp" is stripped, so a bare number such as "8" parses the same
                // way.
                finalDimension.add(Utility.getPixelsFromDP(it.removeSuffix("dp").toFloat()))
            }
            return finalDimension
        }

        fun getThemedTypeface(context: Context,
                              font: String,
                              fontStyle: String,
                              weight: Int
        ): Typeface {
            val newTypeface = getCompatTypeface(font, context)
            // Italic only for "italic" in any case; any other style, including empty, stays
            // upright.
            val isItalic = fontStyle.lowercase(Locale.getDefault()) == "italic"
            // The overload taking a numeric weight needs API 28; older devices get one of four
            // fixed styles from getOlderFontStyle.
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface.create(newTypeface, weight, isItalic)
            }else{
               Typeface.create(newTypeface, getOlderFontStyle(isItalic, weight))
            }
        }

        private fun getCompatTypeface(font: String, context: Context): Typeface {
            var typeface: Typeface?
            if(font.lowercase(Locale.getDefault()) == "roboto" ||
                    font.lowercase(Locale.getDefault()) == "system" || font == "" )
                // "roboto", "system" and an empty name map straight to sans-serif without a
                // resource lookup.
                typeface = Typeface.SANS_SERIF
            else {
                // Looks up a font resource by name in the app package; 0 means none exists, so
                // sans-serif is used instead.
                val value = context.resources.getIdentifier(font, "font", context.packageName)
                if(value != 0) {
                    typeface = ResourcesCompat.getFont(context, value)
                }
                else {
                    typeface = Typeface.SANS_SERIF
                }
            }
            return typeface!!
        }

        fun setChoiceTextTypography(textView: TextView) {
            // Style attribute 0 resolves to nothing, so getThemedString returns "" and the label
            // stays upright.
            setTypography(
                    textView,
                    R.attr.ids_choice_label_default_color,
                    R.attr.ids_choice_label_default_font_family,
                    0,
                    R.attr.ids_choice_label_default_font_size,
                    R.attr.ids_choice_label_default_font_weight,
                    R.attr.ids_choice_label_default_line_height
            )
        }

        fun setTypography(
                textView : TextView,
                colorAttrRes: Int,
                fontNameAttrRes: Int,
                fontStyleAttrRes: Int,
                fontSizeAttrRes: Int,
                fontWeightAttrRes: Int,
                lineHeightAttrRes: Int) {
            val color = getThemedColor(textView.context,colorAttrRes)
            val fontName = getThemedString(textView.context,fontNameAttrRes)
            val fontStyle = getThemedString(textView.context,fontStyleAttrRes)
            // The textSize setter works in scaled pixels, so the pixel size from the theme goes
            // through Utility.getDPFromPixels first.
            val fontSize: Float = Utility.getDPFromPixels((getThemedDimension(textView.context,fontSizeAttrRes)))
            val fontWeight = getThemedInteger(textView.context,fontWeightAttrRes)
            val lineHeight = getThemedDimension(textView.context,lineHeightAttrRes).toFloat()
            textView.setTextColor(color)
            textView.typeface = getThemedTypeface(textView.context, fontName, fontStyle, fontWeight)
            textView.textSize = fontSize
            // Must follow the typeface and size, because the paint's metrics depend on them. Extra
            // spacing is the line height minus the font's natural height: 24px with metrics
            // spanning 19px adds 5px, and a taller font makes it negative.
            textView.setLineSpacing(lineHeight-(textView.paint.fontMetrics.bottom - textView.paint.fontMetrics.top),1f)
        }


        private fun getOlderFontStyle(isItalic: Boolean, weight: Int) : Int {
            // Weights above 550 count as bold, so 600 and 700 are bold while 500 is not; italic at
            // 700 gives 3.
            return if(isItalic && weight > 550) {
                3 //BOLD_ITALIC in Android
            } else if(isItalic) {
                2 //Italic in Android
            } else if(weight > 550){
                1
            } else {
                0
            }
        }
    }
}
