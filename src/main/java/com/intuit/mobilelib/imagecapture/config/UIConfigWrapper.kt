/*
 * Applies colors and images from an image-capture config to Android views, and falls back to a
 * default config when a value does not parse as the needed kind. configViews gets the config and
 * default strings for a ConfigurableType from mapTypeToValues and feeds them to one shared
 * UIConfigValueParser. It then sets each view's image or background from the parser's state.
 * Because the parser keeps the last value it parsed, each call must finish parsing before it
 * configures views, and all calls on this wrapper share that one parser.
 */
package com.intuit.mobilelib.imagecapture.config

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig

class UIConfigWrapper(
    val context: Context,
    val config: ImageCaptureConfig,
    val defaultConfig: ImageCaptureConfig
) {

    /**
     * isImage picks the branch in configViews: the six types that override it set ImageView
     * images, and every other type sets view backgrounds.
     */
    enum class ConfigurableType {
        PreviewTopBarColor,
        PreviewBottomBarColor,
        PreviewBackgroundColor,
        deleteButtonImage {
            override val isImage = true
        },
        CancelButtonImage {
            override val isImage = true
        },
        ReturnToImageCaptureImage {
            override val isImage = true
        },
        RotateButtonImage {
            override val isImage = true
        },
        CropButtonImage {
            override val isImage = true
        },
        ImagePreviewReorder_Button {
            override val isImage = true
        },
        IQMRetakeButtonColor,
        PreviewDoneButtonColor,
        PreviewViewCropOutlineColor,
        PreviewViewConfirmationButtonColor,

        ;

        open val isImage: Boolean = false
    }

    /**
     * Every configViews call parses into this same instance again, so its state reflects only the
     * latest call.
     */
    private val valueParser = UIConfigValueParser(context)

    fun configView(view: View, type: ConfigurableType) {
        configViews(listOf(view), type)
    }

    fun configViews(list: List<View>, type: ConfigurableType) {

        // An empty list returns before any lookup or parsing happens.
        if (list.isEmpty()) return

        val (configValue, defaultValue) = mapTypeToValues(type, config, defaultConfig)

        valueParser.parse(configValue)

        // Image types fall back to the default only when the configured value is not a drawable,
        // while other types accept either a color or a drawable before falling back.
        if (type.isImage) {
            if (!valueParser.isDrawable()) {
                valueParser.parse(defaultValue)
            }
        } else {
            if (!valueParser.isColor() && !valueParser.isDrawable()) {
                valueParser.parse(defaultValue)
            }
        }

        // Image values reach only ImageView instances, and the loop skips other views in the list
        // without any error.
        list.forEach { view ->
            if (type.isImage) {
                if (view is ImageView) {
                    valueParser.configViewImage(view)
                }
            } else {
                valueParser.configViewBackground(view)
            }
        }
    }

    /**
     * Returns the pair (config value, default value) for the type. defaultValue starts empty, and
     * each branch sets it before yielding the config field. For example, PreviewTopBarColor yields
     * (config.imagePreviewTopBarColor, defaultConfig.imagePreviewTopBarColor). The else branch
     * yields two empty strings.
     */
    fun mapTypeToValues(
        type: ConfigurableType,
        config: ImageCaptureConfig,
        defaultConfig: ImageCaptureConfig
    ): Pair<String, String> {
        var defaultValue: String = ""
        val configValue: String = when (type) {
            ConfigurableType.PreviewTopBarColor -> {
                defaultValue = defaultConfig.imagePreviewTopBarColor
                config.imagePreviewTopBarColor
            }
            ConfigurableType.PreviewBottomBarColor -> {
                defaultValue = defaultConfig.imagePreviewBottomBarColor
                config.imagePreviewBottomBarColor
            }
            ConfigurableType.PreviewBackgroundColor -> {
                defaultValue = defaultConfig.imagePreviewBackgroundColor
                config.imagePreviewBackgroundColor
            }
            ConfigurableType.CancelButtonImage -> {
                defaultValue = defaultConfig.cancelButtonImage
                config.cancelButtonImage
            }
            ConfigurableType.ReturnToImageCaptureImage -> {
                defaultValue = defaultConfig.returnToImageCaptureImage
                config.returnToImageCaptureImage
            }
            ConfigurableType.RotateButtonImage -> {
                defaultValue = defaultConfig.rotateButtonImage
                config.rotateButtonImage
            }
            ConfigurableType.CropButtonImage -> {
                defaultValue = defaultConfig.cropButtonImage
                config.cropButtonImage
            }
            ConfigurableType.IQMRetakeButtonColor -> {
                defaultValue = defaultConfig.iqmRetakeButtonColor
                config.iqmRetakeButtonColor
            }
            ConfigurableType.PreviewDoneButtonColor -> {
                defaultValue = defaultConfig.previewDoneButtonColor
                config.previewDoneButtonColor
            }
            ConfigurableType.PreviewViewCropOutlineColor -> {
                defaultValue = defaultConfig.previewViewCropOutlineColor
                config.previewViewCropOutlineColor
            }
            ConfigurableType.PreviewViewConfirmationButtonColor -> {
                defaultValue = defaultConfig.previewViewConfirmationButtonColor
                config.previewViewConfirmationButtonColor
            }
            ConfigurableType.deleteButtonImage -> {
                defaultValue = defaultConfig.deleteButtonImage
                config.deleteButtonImage
            }
            ConfigurableType.ImagePreviewReorder_Button -> {
                defaultValue = defaultConfig.reorderButtonImage
                config.reorderButtonImage
            }
            else -> ""
        }

        return Pair(configValue, defaultValue)
    }
}
