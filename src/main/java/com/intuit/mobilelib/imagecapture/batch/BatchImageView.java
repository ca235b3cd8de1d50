package com.intuit.mobilelib.imagecapture.batch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture just taken in batch mode; tells its listener when it has been laid out at a new size,
 * so the move into the stack can start from where it stands.
 */
public class BatchImageView extends AppCompatImageView {

    public interface OnImageViewSizeChanged {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    private OnImageViewSizeChanged onImageViewSizeChanged;

    public BatchImageView(Context context) {
        super(context);
    }

    public BatchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnImageViewSizeChanged(OnImageViewSizeChanged listener) {
        onImageViewSizeChanged = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onImageViewSizeChanged != null) {
            onImageViewSizeChanged.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
