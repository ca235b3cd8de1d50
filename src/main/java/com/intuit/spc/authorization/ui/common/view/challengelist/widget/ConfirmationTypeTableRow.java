package com.intuit.spc.authorization.ui.common.view.challengelist.widget;

import android.content.Context;
import android.widget.TableRow;

import com.intuit.spc.authorization.mfa.data.ConfirmationType;

/**
 * An abstract base class for table rows rendering ConfirmationType instances.
 */
public abstract class ConfirmationTypeTableRow extends TableRow {

    /**
     * Read only through the base accessors. Subclasses that override them and declare their own
     * field leave this null.
     */
    protected ConfirmationType confirmationType = null;

    /**
     * Creates a new instance of this ConfirmationTypeTableRow class.
     *
     * @param context Context to be used for this instance.
     */
    public ConfirmationTypeTableRow(Context context) {
        super(context);
    }

    /**
     * Sets the ConfirmationType to be rendered by this table row.
     *
     * @param confirmationType ConfirmationType to be rendered by this table row.
     */
    public void setConfirmationType(ConfirmationType confirmationType) {
        // The field is assigned before configureRow runs, so implementations read the new value.
        this.confirmationType = confirmationType;

        configureRow();
    }

    /**
     * Returns the ConfirmationType being rendered by this table row.
     *
     * @return The ConfirmationType being rendered by this table row.
     */
    public ConfirmationType getConfirmationType() {
        return confirmationType;
    }

    /**
     * Configures this table row for the currently set confirmation type.
     */
    protected abstract void configureRow();
}
