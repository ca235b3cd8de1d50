package com.intuit.spc.authorization.ui.common.view.challengelist.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView;
import com.intuit.spc.authorization.mfa.data.ConfirmationType;

/**
 * A ConfirmationTypeTableRow implementation for rendering ConfirmationType instances as multi-line table
 * rows.
 */
public class ConfirmationTypeMultiLineTableRow extends ConfirmationTypeTableRow {

    /**
     * This field hides the base class's protected field of the same name, and the overridden
     * setter and getter use this one, so the base field stays null.
     */
    private ConfirmationType confirmationType = null;
    private TypeFacedTextView tableRowLabelTextView = null;
    private TypeFacedTextView tableRowValueTextView = null;
    private ProgressBar progressIndicator = null;

    private Context mContext;
    /**
     * Inflates the layout with this row as its root, so the looked-up views are children of this
     * row. The label gets the general size and color, the value gets the question size and color,
     * and sizes are in sp.
     */
    public ConfirmationTypeMultiLineTableRow(Context context, ConfirmationType confirmationType) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.mfa_confirmation_type_table_row, this);

        tableRowLabelTextView = (TypeFacedTextView) view.findViewById(R.id.mfa_confirmation_type_table_row_label_text_view);
        tableRowValueTextView = (TypeFacedTextView) view.findViewById(R.id.mfa_confirmation_type_table_row_value_text_view);
        progressIndicator = (ProgressBar) view.findViewById(R.id.mfa_confirmation_type_table_row_progress_indicator);

        context.getTheme().obtainStyledAttributes(R.styleable.BaseMFAStyle).recycle();

        int questionTextSize = context.getResources().getInteger(R.integer.mfa_question_text_size);
        int questionTextColor = ContextCompat.getColor(mContext, R.color.mfa_question_text_color);

        int generalTextSize = context.getResources().getInteger(R.integer.mfa_general_text_size);
        int generalTextColor = ContextCompat.getColor(mContext, R.color.mfa_general_text_color);

        tableRowLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, generalTextSize);
        tableRowLabelTextView.setTextColor(generalTextColor);

        tableRowValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, questionTextSize);
        tableRowValueTextView.setTextColor(questionTextColor);

        // Must come after the views are looked up, because configureRow dereferences them.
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
     * Sets the progress indicator visibility.
     *
     * @param visible Whether to make the progress indicator visible
     */
    public void setProgressIndicatorVisible(boolean visible) {
        // INVISIBLE keeps the indicator's space, so the row does not reflow when it toggles.
        if (visible) {
            progressIndicator.setVisibility(VISIBLE);
        } else {
            progressIndicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * Configures this table row for the currently set confirmation type.
     */
    @Override
    protected void configureRow() {
        // Requires a non-null confirmation type.
        tableRowLabelTextView.setText(confirmationType.getDisplayLabel(mContext));

        // A null or whitespace-only value hides the value view in the row. A later call with a
        // non-blank value sets the text and shows the view again.
        if (confirmationType.getDisplayValue(mContext) == null ||
                confirmationType.getDisplayValue(mContext).trim().length() == 0) {
            tableRowValueTextView.setVisibility(GONE);
        } else {
            tableRowValueTextView.setText(confirmationType.getDisplayValue(mContext));
            tableRowValueTextView.setVisibility(VISIBLE);
        }
    }
}
