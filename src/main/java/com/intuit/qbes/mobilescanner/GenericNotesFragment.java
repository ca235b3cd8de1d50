/*
 * Lets the user edit a note's message and pick a header from a spinner, then hands the result to
 * the host activity through Callbacks. onCreate works on a copy of the argument note, or on the
 * saved edited copy after recreation. onStart fills the spinner and text box and reopens the
 * save/discard warning if one was showing before. Typing or choosing a header sets isDirty;
 * leaving while dirty opens an ErrorAndWarningHandler dialog, whose button clicks come back into
 * onClick by view id. The 1024-character limit drives the remaining-count label and, through
 * saveIconShouldBeEnabled and invalidateOptionsMenu, the enabled state of the save menu item.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.model.Notes;

public class GenericNotesFragment extends Fragment implements
        View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener {

    /**
     * Bundle key for isDirty in saved state.
     */
    public static final String Dirty = "Dirty";
    /**
     * Bundle key for mDialogThrown in saved state.
     */
    public static final String Dialog = "Dialog";
    protected Spinner mSpinner;
    protected RelativeLayout mSpinnerLayout;
    private boolean isDirty = false;

    /**
     * True while the save/discard warning is showing; its dismiss listener clears it, and it is
     * saved so a recreated fragment can reopen the dialog.
     */
    private Boolean mDialogThrown = false;
    private Notes note;
    private EditText mNotesBox;

    private TextView mClear, mDetails, mSpinnerText;
    private TextView mTextNoteCharatersRemainingCount;
    private TextView mPOLevelNoteTextView;
    /**
     * The maximum length minus the current text length; a negative value means the note is over
     * the limit. It chooses the warning's wording and decides whether the left button saves.
     */
    private int mNoteCharatersRemaining;
    private Typeface mLightFont = null;
    private Callbacks mCallbacks;
    /**
     * Set only when onCreate restores from saved state, and consumed by the first onStart
     * afterwards.
     */
    private boolean mFragmentRestored = false;
    private ErrorAndWarningHandler noteDiscardWarningDialog = null;
    private MenuItem noteMenu;
    private Menu menu;
    private boolean mPOLevelNote = false;
    private int mMaxNoteLength = 1024;
    /**
     * Read by onPrepareOptionsMenu; each writer calls invalidateOptionsMenu so the menu is
     * prepared again.
     */
    private boolean saveIconShouldBeEnabled = true;

    public static interface Callbacks {
        public void onNotesComplete(Notes note);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (savedInstanceState == null) {
            // The screen edits a copy, so the note in the arguments stays as it came in for
            // cancel or discard.
            Parcel copy = Parcel.obtain();
            ((Notes) getArguments().getParcelable(GenericNotesFactory.NOTES_MESSGAGE)).writeToParcel(copy, 0);
            // Rewinds the parcel after writing, so createFromParcel reads from the start instead
            // of from the end of the data.
            copy.setDataPosition(0);
            note = Notes.CREATOR.createFromParcel(copy);
            copy.recycle();
            mPOLevelNote = getArguments().getBoolean("com.intuit.qbes.mobilescanner.model.POLEVELNOTE");
        } else {
            mFragmentRestored = true;
            // This is the edited copy, because onSaveInstanceState runs saveNote first; the
            // arguments still hold the note as it came in.
            note = savedInstanceState.getParcelable(GenericNotesFactory.NOTES_MESSGAGE);
            mPOLevelNote = getArguments().getBoolean("com.intuit.qbes.mobilescanner.model.POLEVELNOTE");
            mDialogThrown = savedInstanceState.getBoolean(Dialog);
            isDirty = savedInstanceState.getBoolean(Dirty);

        }

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notes, container, false);

        mClear = (TextView) v.findViewById(R.id.notes_clear);
        mDetails = (TextView) v.findViewById(R.id.notes_text1);
        mNotesBox = (EditText) v.findViewById(R.id.notes_edittext);
        mPOLevelNoteTextView = (TextView) v.findViewById(R.id.po_level_note);

        // To get the light font for selected list item
        if (mLightFont == null)
            mLightFont = FontManager.getLightFont(getContext());


        // to set the font for controls
        setFontOnControls();
        // If setting the title or its font fails, only a log line is written and the view is still
        // returned.
        try {
            getActivity().setTitle(R.string.NotesFragmentTitle);

            // To set the custom font for title
            Utilities.applyFontForToolbarTitle(getActivity(),
                    mLightFont);
        } catch (Exception e) {
            Log.d("GeneriNotesFragment", "Exception in applying font");
        }
        // The PO-level label is made visible only for PO-level notes; otherwise it keeps the
        // visibility set in the layout.
        if (mPOLevelNote) {
            mPOLevelNoteTextView.setVisibility(View.VISIBLE);

        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These run in onStart because they use getView(), which exists only after onCreateView;
        // they rebuild the adapter and text from note on every start.
        setSpinner();
        setNoteBox();

        InstrumentationCallbacks.setOnClickListenerCalled(mClear, this);
        // The flag is cleared first, so the dialog is reopened only once per recreation.
        if (mFragmentRestored) {
            mFragmentRestored = false;
            checkForAnyDialogToRestore();
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            try {
                // If the context doesn't implement Callbacks, the cast fails, the stack trace is
                // printed and mCallbacks stays null.
                mCallbacks = (Callbacks) context;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Function to set the Spinner and hint to Spinner
     */
    public void setSpinner() {
        mSpinner = (Spinner) getView().findViewById(R.id.spinner);
        mSpinnerLayout = (RelativeLayout) getView().findViewById(R.id.spinnerlayout);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_custom_text) {
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(mLightFont);
                return v;
            }

            public int getCount() {

                // The last header is a hint and is hidden from the list. For example, with headers
                // A, B and a hint, the count is 2, and selecting position 2 shows the hint.
                return super.getCount() - 1; // you dont display last item. It is
                // used as hint.
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {


                View v = super.getDropDownView(position, convertView, parent);


                TextView tv = (TextView) v;
                tv.setTypeface(mLightFont);

                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(note.getNoteHeaders());
        mSpinner.setAdapter(adapter);
        if (note != null) {
            if (isNullOrEmpty(note.getSelectedHeader())) {
                // Position getCount() is the hidden hint item; false asks the spinner not to
                // animate the change.
                mSpinner.setSelection(adapter.getCount(), false); //set the hint the default selection so it appears on launch.
            } else {
                // getPosition returns -1 when the stored header isn't among the note's headers,
                // and the hint is then selected instead.
                int index = adapter.getPosition(note.getSelectedHeader());
                if (index != -1) {
                    mSpinner.setSelection(index, false);
                } else {
                    mSpinner.setSelection(adapter.getCount(), false);
                }
            }
        }
        // The listener is attached after the initial selection has been set.
        mSpinner.setOnItemSelectedListener(this);
        mSpinnerText = (TextView) getView().findViewById(R.id.spinner_textmessage);
        mSpinnerText.setTypeface(mLightFont);
    }


    public void setNoteBox() {
        mNotesBox = (EditText) getView().findViewById(R.id.notes_edittext);
        // Removing the watcher first keeps repeated onStart calls from registering it more than
        // once.
        mNotesBox.removeTextChangedListener(this);
        if (isNullOrEmpty(note.getMessage()))
            mNotesBox.setText(getString(R.string.Empty));
        else {
            mNotesBox.setText(note.getMessage());
        }
        // The watcher is attached after setText, so loading the stored message neither marks the
        // note dirty nor updates the displayed counter. The remaining count is set here.
        mNoteCharatersRemaining = mMaxNoteLength - mNotesBox.getText().length();
        // For example, a stored message of 1030 characters leaves -6, so the save item starts out
        // disabled.
        saveIconShouldBeEnabled = mNoteCharatersRemaining >= 0;
        getActivity().invalidateOptionsMenu();
        mNotesBox.addTextChangedListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.notes_clear:
                clearForm();
                break;


            // The left warning button reads SAVE when the note is within the limit and EDIT when
            // it is over; the same id is handled both ways.
            case R.id.warningAlertMsg2Yes:
                if (mNoteCharatersRemaining >= 0) {
                    saveNote();
                    notifyCompletion();
                    noteDiscardWarningDialog.dismissDialog();
                } else {
                    //just dismiss the note dialog and continue editing
                    noteDiscardWarningDialog.dismissDialog();

                }


                break;


            // The right button, CANCEL or DISCARD, leaves without calling saveNote and reports the
            // note as it came in, even when saved state already copied the edits into note.
            case R.id.warningAlertNo:
                noteDiscardWarningDialog.dismissDialog();
                mCallbacks.onNotesComplete(getArguments().<Notes>getParcelable(GenericNotesFactory.NOTES_MESSGAGE));

                break;

            // The null check matters because noteDiscardWarningDialog is only created by
            // CloseDialog.
            case R.id.warningOneOK:
                if (noteDiscardWarningDialog != null)
                    noteDiscardWarningDialog.dismissDialog();
                notifyCompletion();

                break;


        }

    }


    /**
     * Clears both text boxes
     **/
    private void clearForm() {

        if (mNotesBox != null) {
            // setText fires onTextChanged, which marks the note dirty and refreshes the counter
            // and save state.
            mNotesBox.setText(getString(R.string.Empty));
        }

        if (mSpinner != null) {
            Adapter adapter = mSpinner.getAdapter();
            if (adapter != null) {
                // Selecting the hidden hint position makes saveNote store an empty header.
                mSpinner.setSelection(adapter.getCount(), false);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notes, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {


        MenuItem saveNote = menu.findItem(R.id.action_savenote);


        // 255 is full opacity; 130 dims the icon, and a disabled item ignores taps.
        if (this.saveIconShouldBeEnabled) {
            saveNote.setEnabled(true);
            saveNote.getIcon().setAlpha(255);
        } else {
            saveNote.setEnabled(false);
            saveNote.getIcon().setAlpha(130);

        }

    }

    public void disableNote() {
        // If the note exceeds max limit automatically disable note
        saveIconShouldBeEnabled = false;
        getActivity().invalidateOptionsMenu();

    }

    public void enableNote() {
        saveIconShouldBeEnabled = true;
        getActivity().invalidateOptionsMenu();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Normally reachable only while the note is within the limit, since going over
            // disables this item.
            case R.id.action_savenote:
                // To save the note and notify the hosting activity
                saveNote();
                notifyCompletion();

                break;
            case android.R.id.home:

                // The home (up) button asks before leaving only when something changed; otherwise
                // it leaves at once.
                if (isDirty) {
                    CloseDialog();
                    // to check the action for the left navigation button


                } else {
                    // to close the page without any action performed
                    notifyCompletion();
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true tells the framework these items were handled here.
        return true;
    }

    public void CloseDialog() {

        String confMsg = getString(R.string.noteConfMsg);
        // A new handler is created each time. Passing this as the click listener sends both dialog
        // buttons to onClick.
        noteDiscardWarningDialog = new ErrorAndWarningHandler();

        // In case note goes beyond the maximum allowed character run
        // warning message
        if (mNoteCharatersRemaining >= 0) {
            noteDiscardWarningDialog.waringDialogue(getContext(), this, confMsg, getString(R.string.SAVE),
                    getString(R.string.CANCEL), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mDialogThrown = false;

                        }


                    });
            // Set after the dialog is shown so that onSaveInstanceState records it as open; the
            // dismiss listener sets it back to false.
            mDialogThrown = true;

        } else {
            String msg = getString(R.string.NOTE_Character_Beyound_Limit);

            // Over the limit, the buttons read EDIT and DISCARD but keep the same ids, so onClick
            // keeps editing on the left button and discards on the right.
            noteDiscardWarningDialog.waringDialogue(getContext(), this, msg, getString(R.string.EDIT),
                    getString(R.string.DISCARD), new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mDialogThrown = false;

                        }

                    });
            mDialogThrown = true;

        }
    }

    public void notifyCompletion() {

        // Reports the working copy, which holds the user's edits only after saveNote has run.
        mCallbacks.onNotesComplete(note);
    }

    public void onBackPressed() {
        // Fragment has no back-key callback of its own, so the host activity has to call this
        // method.
        if (isDirty)
            CloseDialog();
        else
            notifyCompletion();
    }


    @Override
    public void afterTextChanged(Editable editable) {


    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {
    }

    // called on every character press
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any change marks the note dirty, including changes made by clearForm.
        isDirty = true;

        // Looked up on every change because the watcher can fire before any other code has fetched
        // this view.
        mTextNoteCharatersRemainingCount = (TextView) getView().findViewById(
                R.id.textViewNoteCount);

        // showing the remaining number of characters in the notes section
        mNoteCharatersRemaining = mMaxNoteLength - s.length();

        String noteString = "";
        // For example, 1000 characters leaves 24, shown grey with the save item enabled; 1030
        // leaves -6, shown red with the save item disabled.
        if (mNoteCharatersRemaining >= 0) {

            mTextNoteCharatersRemainingCount.setTextColor(Color.rgb(57, 58, 61));
            mNotesBox.setBackgroundResource(R.drawable.textview_border_black);
            saveIconShouldBeEnabled = true;
            getActivity().invalidateOptionsMenu();
        } else {
            mTextNoteCharatersRemainingCount.setTextColor(Color.rgb(213, 43, 30));
            mNotesBox.setBackgroundResource(R.drawable.textview_border_red);
            saveIconShouldBeEnabled = false;
            getActivity().invalidateOptionsMenu();

        }
        // A negative remaining count is shown with its minus sign.
        noteString = mNoteCharatersRemaining + "";
        mTextNoteCharatersRemainingCount.setText(noteString);


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection marks the note dirty, including selecting the hint.
        isDirty = true;


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private void setFontOnControls() {

        mClear.setTypeface(mLightFont);
        mDetails.setTypeface(mLightFont);
        mNotesBox.setTypeface(mLightFont);
        mPOLevelNoteTextView.setTypeface(mLightFont);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current edits into note before saving it, so a restored fragment resumes with
        // them.
        saveNote();
        outState.putParcelable(GenericNotesFactory.NOTES_MESSGAGE, note);
        outState.putBoolean(Dirty, isDirty);
        outState.putBoolean(Dialog, mDialogThrown);

    }

    private void saveNote() {
        // When nothing changed, the copied note is left exactly as it was.
        if (isDirty) {
            // The hint item's text is compared with R.string.Default; when the hint is selected,
            // an empty header is stored.
            if (mSpinner != null && mSpinner.getSelectedItem() != null && mSpinner.getSelectedItem().toString().compareTo(getString(R.string.Default)) != 0) {
                note.setSelectedHeader(mSpinner.getSelectedItem().toString());
            } else {
                note.setSelectedHeader("");
            }
            note.setMessage(mNotesBox.getText().toString());
        }
    }

    /**
     * To trigger the Dialog that was thrown when restoration of fragment
     * happens
     */
    public void checkForAnyDialogToRestore() {
        if (mDialogThrown) {
            // Cleared before CloseDialog runs, because CloseDialog sets it to true again once the
            // dialog is shown.
            mDialogThrown = false;
            CloseDialog();
        }
    }


    /**
     * Returns true for null or a zero-length string.
     */
    private boolean isNullOrEmpty(String str) {
        if (str == null) {
            return true;
        }
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        return false;

    }
}
