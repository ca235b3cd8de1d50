package com.intuit.spc.authorization.ui.common.view.challengelist.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.mfa.data.ConfirmationType;

/**
 * A ConfirmationTypeTableRow implementation for rendering ConfirmationType instances as single-line
 * table rows.
 */
public class ConfirmationTypeSingleLineTableRow extends ConfirmationTypeTableRow {

    /**
     * This field hides the base class's protected field, and the overridden accessors use this
     * one.
     */
    private ConfirmationType confirmationType = null;
    private TypeFacedTextView tableRowValueTextView = null;

    private Context mContext;
    /**
     * Text size and color come from the theme's BaseMFAStyle attributes, falling back to the
     * integer and color resources when the theme does not set them.
     */
    public ConfirmationTypeSingleLineTableRow(Context context, ConfirmationType confirmationType) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.mfa_single_line_table_row, this);

        tableRowValueTextView = (TypeFacedTextView) view.findViewById(R.id.mfa_single_line_table_row_text_view);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(R.styleable.BaseMFAStyle);
        int questionTextSize = styledAttributes.getInteger(R.styleable.BaseMFAStyle_sc_mfa_question_text_size,
                context.getResources().getInteger(R.integer.mfa_question_text_size));
        int questionTextColor = styledAttributes.getInteger(R.styleable.BaseMFAStyle_sc_mfa_question_text_color,
                ContextCompat.getColor(mContext, R.color.mfa_question_text_color));
        styledAttributes.recycle();

        // The size value is read as sp, so a theme size of 16 renders as 16sp.
        tableRowValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, questionTextSize);
        tableRowValueTextView.setTextColor(questionTextColor);

        // Must come after the text view is looked up, because configureRow writes to it.
        setConfirmationType(confirmationType);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Sets the ConfirmationType to be rendered by this table row.
     *
     * @param confirmationType ConfirmationType to be rendered by this table row.
     */
    @Override
    public void setConfirmationType(ConfirmationType confirmationType) {
        this.confirmationType = confirmationType;

        configureRow();
    }

    /**
     * Returns the ConfirmationType being rendered by this table row.
     *
     * @return The ConfirmationType being rendered by this table row.
     */
    @Override
    public ConfirmationType getConfirmationType() {
        return confirmationType;
    }

    /**
     * Retrieves the TextView being used by this row.
     *
     * @return The TextView being used by this row.
     */
    public TextView getTableRowTextView() {
        // Exposed so callers can restyle or attach behavior to the single text view.
        return tableRowValueTextView;
    }

    /**
     * Configures this table row for the currently set confirmation type.
     */
    @Override
    protected void configureRow() {
        // Shows only the display label, and the display value is never rendered in this row.
        tableRowValueTextView.setText(confirmationType.getDisplayLabel(mContext));
    }
}
