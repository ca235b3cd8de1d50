/*
 * Creates a notes fragment with the note and the PO-level flag in its arguments bundle. A
 * CYCLECOUNT task gets CycleCountNotesFragment; any other task type, null included, gets a plain
 * GenericNotesFragment.
 */
package com.intuit.qbes.mobilescanner;

import android.os.Bundle;

import com.intuit.qbes.mobilescanner.model.Notes;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

public class GenericNotesFactory {


    /**
     * Also the key the fragment uses to read the note back from its arguments and from saved
     * state.
     */
    public static final String NOTES_MESSGAGE = "com.intuit.qbes.mobilescanner.model.Notes";

    public static GenericNotesFragment newInstance(Notes note, boolean isPOlevelNote, TASKTYPE taskType) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(NOTES_MESSGAGE, note);
        arguments.putBoolean("com.intuit.qbes.mobilescanner.model.POLEVELNOTE", isPOlevelNote);

        GenericNotesFragment fragment;
        if (taskType == TASKTYPE.CYCLECOUNT) {
            fragment = new CycleCountNotesFragment();
        } else {
            fragment = new GenericNotesFragment();
        }
        fragment.setArguments(arguments);
        return fragment;
    }

}
