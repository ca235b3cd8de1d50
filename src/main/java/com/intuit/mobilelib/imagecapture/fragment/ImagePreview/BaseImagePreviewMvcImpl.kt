/*
 * Holds the layout inflater and UI configuration passed in at construction, on top of an
 * observable view base whose listeners are of type ListenerType.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview

import android.view.LayoutInflater
import android.view.ViewGroup

import com.intuit.mobilelib.imagecapture.common.views.BaseObservableViewMvc
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper

open class BaseImagePreviewMvcImpl<ListenerType> : BaseObservableViewMvc<ListenerType> {

  val inflater: LayoutInflater
  val uiConfigWrapper: UIConfigWrapper

  constructor(inflater: LayoutInflater, parent: ViewGroup?, uiConfigWrapper: UIConfigWrapper) {
    this.inflater = inflater;
    this.uiConfigWrapper = uiConfigWrapper;
  }
}
