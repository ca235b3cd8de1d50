package com.intuit.mobilelib.imagecapture.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The text buttons of the capture library's preview screens (retake, done, crop and reorder modes).
 */
public class TypeFacedButton extends AppCompatButton {

  public TypeFacedButton(Context context) {
    super(context);
  }

  public TypeFacedButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TypeFacedButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
