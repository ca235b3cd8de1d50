package com.intuit.mobilelib.imagecapture.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The texts of the capture library's batch preview (send label, empty list, reorder header).
 */
public class TypeFacedTextView extends AppCompatTextView {

  public TypeFacedTextView(Context context) {
    super(context);
  }

  public TypeFacedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TypeFacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
