/*
 * Edits one line item of a task, given through the arguments along with the task type, site id and
 * show-bin flag. Save runs the task type's rules from RulesFactory in order, with this fragment as
 * their TaskRulesCallbacks, so a failing rule can raise this fragment's dialogs. A line that
 * passes has its quantity and status written to the database, and the screen pops. Editing the
 * quantity or notes sets isDirty, so back asks to save or discard first. The protected hooks let
 * another fragment swap the layout, child views, rules, location and quantity handling, and the
 * host activity writes a chosen bin into mlineItem and calls manageLocationView.
 */
package com.intuit.qbes.mobilescanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Dialogs.ItemDetailDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.ItemDetailDialogs;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.Validators.Rules;
import com.intuit.qbes.mobilescanner.Validators.RulesFactory;
import com.intuit.qbes.mobilescanner.Validators.TaskRulesCallbacks;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.Notes;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

import java.util.List;

/**
 * One line of a task: what to pick (or count, or pack) and where, the quantity done, saved after
 * the task type's rules pass.
 */
public class ProductInfoFragment extends Fragment implements TaskRulesCallbacks,
        ItemDetailDialogs.ItemDetaiDialogCallback, View.OnClickListener {

    /**
     * Button codes that the dialogs report to onUserResponseFromItemDetailDialog: 1 for yes and 0
     * for no.
     */
    private static final int userSelectedYes = 1;
    private static final int userSelectedNo = 0;
    /**
     * Matches the notes screen's result in onActivityResult.
     */
    private static final int REQUEST_NOTES = 1;

    /**
     * The line item from the arguments, edited in place and written to the database by
     * saveLineItem.
     */
    protected LineItem mlineItem;
    protected TASKTYPE mTaskType;
    protected Typeface mLightFont;
    protected TextView mLocation;
    protected TextView mLocationHeader;
    protected View mDividerBelowSpinner;
    protected EditText mQtyPicked;
    /**
     * Set by typing in the quantity or changing the notes and cleared by a save; while it is set,
     * back shows the save or discard dialog.
     */
    protected boolean isDirty = false;
    protected boolean mSaveDiscardThrown = false;
    protected MenuItem noteMenu;
    /**
     * Checked in list order by validateAndSave, which stops at the first rule that fails.
     */
    protected List<Rules> rules;
    /**
     * Root view, kept so the rules and the hooks can look up child views.
     */
    protected View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mlineItem = getArguments().getParcelable(ProductInfoFactory.EXTRA_LINEITEM);
        mTaskType = TASKTYPE.fromInt(getArguments().getInt(ProductInfoFactory.TASK_TYPE, TASKTYPE.PICK.getCode()));
        mLightFont = FontManager.getLightFont(getContext());
        // The rules are chosen in onCreate, before any view exists.
        setTaskRules();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_product_info, menu);
        noteMenu = menu.findItem(R.id.action_notes);
        // A line that already has notes shows the notes-added icon. invalidateOptionsMenu after a
        // notes change rebuilds the menu, so the icon follows the notes.
        if (!TextUtils.isEmpty(mlineItem.getNotes())) {
            noteMenu.setIcon(R.drawable.notes_added);
        }
    }

    /**
     * Opens the line's notes; cycle count notes are plain text, the others choose a header, the
     * last being the hint.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_notes) {
            return super.onOptionsItemSelected(item);
        }
        String[] headers = mTaskType == TASKTYPE.CYCLECOUNT ? null : new String[]{getString(R.string.Default)};
        startActivityForResult(new Intent(getContext(), NotesActivity.class)
                .putExtra(NotesActivity.NOTES, Notes.construct(mlineItem.getNotes(), headers))
                .putExtra(NotesActivity.TASK_TYPE, mTaskType.getCode()), REQUEST_NOTES);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled notes screen leaves the line as it was.
        if (requestCode == REQUEST_NOTES && resultCode == Activity.RESULT_OK) {
            Notes notes = data.getParcelableExtra(NotesActivity.NOTES);
            updateNotesInLineItem(notes.extractNote());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout that inflates its own view returns true and sets view; otherwise the base
        // layout is used.
        if (!inflateParentView(inflater, container)) {
            view = inflater.inflate(R.layout.fragment_product_info, container, false);
        }
        TextView name = view.findViewById(R.id.item_name);
        TextView desc = view.findViewById(R.id.item_desc);
        TextView qtyToPick = view.findViewById(R.id.qty_to_pick_value);
        mLocationHeader = view.findViewById(R.id.item_location_header);
        mQtyPicked = view.findViewById(R.id.qty_picked_value);
        // mLocation is looked up here, before manageLocationView reads it.
        loadChildViewBasedOnTaskType();
        manageLocationView();
        if (mTaskType == TASKTYPE.RECEIVE) {
            // A received line's bin is chosen among its site's bins; the host takes the choice.
            InstrumentationCallbacks.setOnClickListenerCalled(mLocation, v -> getParentFragmentManager().beginTransaction()
                    .replace(getId(), SelectBinFragment.newInstance(getArguments().getLong(ProductInfoFactory.SITE_ID), mlineItem.getBinExtId()))
                    .addToBackStack(null).commit());
        }

        name.setText(mlineItem.getItemName());
        desc.setText(mlineItem.getItemDesc());
        qtyToPick.setText(Utilities.formatQuantity(mlineItem.getQtyToPick()));
        mQtyPicked.setText(Utilities.formatQuantity(mlineItem.getQtyPicked()));
        // When the picked quantity is not to be updated, the field is disabled.
        mQtyPicked.setEnabled(shouldUpdateQtyPicked());
        for (TextView textView : new TextView[]{name, desc, qtyToPick, mQtyPicked}) {
            textView.setTypeface(mLightFont);
        }
        // The watcher is added after the quantity is filled in, so showing the line does not mark
        // it dirty. Any later change does, including the 0 that validateAndSave writes into an
        // empty field.
        mQtyPicked.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isDirty = true;
            }
        });
        Button save = view.findViewById(R.id.save_item);
        save.setTypeface(FontManager.getBoldFont(getContext()));
        InstrumentationCallbacks.setOnClickListenerCalled(save, this);
        return view;
    }

    protected boolean inflateParentView(LayoutInflater inflater, ViewGroup container) {
        return false;
    }

    protected void loadChildViewBasedOnTaskType() {
        mLocation = view.findViewById(R.id.item_location);
    }

    protected void setTaskRules() {
        rules = RulesFactory.getRules(mTaskType);
    }

    protected void manageLocationView() {
        // A received line shows its location even without a bin, because tapping it is how a bin
        // is chosen; for other types a line with no bin hides the location.
        if (!TextUtils.isEmpty(mlineItem.getBinLocation()) || mTaskType == TASKTYPE.RECEIVE) {
            mLocation.setText(mlineItem.getBinLocation());
            mLocation.setTypeface(mLightFont);
            mLocationHeader.setTypeface(mLightFont);
        } else {
            hideLocationView();
        }
    }

    protected void hideLocationView() {
        // mDividerBelowSpinner is never set in this class, so each view is checked for null before
        // it is hidden.
        for (View v : new View[]{mLocation, mLocationHeader, mDividerBelowSpinner}) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public boolean shouldUpdateQtyPicked() {
        return true;
    }

    public void updateNotesInLineItem(String notesToUpdate) {
        // Null notes count as empty. Example: with null stored and "" returned from the notes
        // screen, nothing changed, so the line stays clean.
        if (!TextUtils.equals(mlineItem.getNotes() == null ? "" : mlineItem.getNotes(), notesToUpdate)) {
            isDirty = true;
        }
        mlineItem.setNotes(notesToUpdate);
        if (getActivity() != null) {
            // Rebuilds the menu, so onCreateOptionsMenu sets the notes icon for the new notes.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View v) {
        validateAndSave();
    }

    /**
     * Runs the task type's rules; the first that fails shows its error, and a save follows only
     * where that rule lets the user continue (from its dialog).
     */
    private void validateAndSave() {
        // An empty field is saved as 0, so saveLineItem always parses a number.
        if (TextUtils.isEmpty(mQtyPicked.getText().toString().trim())) {
            mQtyPicked.setText("0");
        }
        for (Rules rule : rules) {
            // This fragment is passed as the callbacks, so a failing rule's error can raise the
            // partial-pick, quantity or bin dialogs below.
            if (!rule.validate(mlineItem, this, view)) {
                rule.showError();
                return;
            }
        }
        saveLineItem();
    }

    private void saveLineItem() {
        double quantity = Double.parseDouble(mQtyPicked.getText().toString().trim());
        // When the quantity is not stored, the typed value still decides the status below.
        if (shouldUpdateQtyPicked()) {
            mlineItem.setQtyPicked(quantity);
        }
        determineItemStatus(quantity, mlineItem.getQtyToPick());
        // The line is written before leaving, and isDirty is cleared so the back path does not ask
        // again.
        new DatabaseHandler(getContext()).updateLineItem(mlineItem);
        isDirty = false;
        finishActivity();
    }

    /**
     * Picked when the whole quantity is, partly picked when some is, else not picked.
     */
    protected void determineItemStatus(Double qtyPicked, Double qtyToPick) {
        Status status = Status.NotPicked;
        // Example with 5 to pick: 5 is Picked, 2 is PartiallyPicked, and 0 or 7 is NotPicked,
        // because more than the quantity to pick fails both tests. With 0 to pick, 0 is Picked.
        if (Double.compare(qtyPicked, qtyToPick) == 0) {
            status = Status.Picked;
        } else if (Double.compare(qtyPicked, 0.0) > 0 && Double.compare(qtyPicked, qtyToPick) < 0) {
            status = Status.PartiallyPicked;
        }
        mlineItem.setmItemStatus(status);
    }

    protected void ProcessBackClick() {
        if (isDirty) {
            saveDiscardDialog();
        } else {
            finishActivity();
        }
    }

    protected void saveDiscardDialog() {
        // Uses the pick wording; showSaveDiscardDialog takes any message and action text.
        showSaveDiscardDialog(getString(R.string.ItemDetailSavePick), getString(R.string.PICK));
        mSaveDiscardThrown = true;
    }

    protected void showSaveDiscardDialog(String message, String action) {
        new ItemDetailDialogs(getContext(), this, ItemDetailDialogTypes.SAVEDISCARD)
                .showConfirmationDialogue(message, action, getString(R.string.DISCARD));
    }

    /**
     * Back to the line list of the task.
     */
    protected void finishActivity() {
        // In DetailPicklistActivity this pops back to the task's line list; with no back stack
        // entries, the host activity is finished.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onUserResponseFromItemDetailDialog(ItemDetailDialogTypes typeOfDialog, int sender) {
        if (typeOfDialog == ItemDetailDialogTypes.SAVEDISCARD) {
            mSaveDiscardThrown = false;
            // Yes runs the rules again instead of saving directly, so a save from the dialog must
            // still pass them.
            if (sender == userSelectedYes) {
                validateAndSave();
            } else if (sender == userSelectedNo) {
                // The dialog's closing (-1) follows either button, and leaves the line as it is.
                finishActivity();
            }
        } else if (typeOfDialog == ItemDetailDialogTypes.PARTIALPICK && sender == userSelectedYes) {
            // A confirmed partial pick is saved at once, without running the rules again.
            saveLineItem();
        }
    }

    @Override
    public void handleQuantityExceeded() {
        // No listener is given; validateAndSave has already stopped, so the user stays on the line
        // to correct the quantity.
        new ItemDetailDialogs(getContext(), null, ItemDetailDialogTypes.PARTIALPICK)
                .showErrorDialogue(getString(R.string.qty_exceeded));
    }

    @Override
    public void handlePartiallyPicked() {
        new ItemDetailDialogs(getContext(), this, ItemDetailDialogTypes.PARTIALPICK)
                .showConfirmationDialogue(getString(R.string.partial_pick_message), getString(R.string.PICK), getString(R.string.CANCEL));
    }

    @Override
    public void handleBinValidationFailure() {
        // No listener is given; the line is not saved, and the user stays on it to choose a bin.
        new ItemDetailDialogs(getContext(), null, ItemDetailDialogTypes.BINNOTSELECTED)
                .showErrorDialogue(getString(R.string.bin_not_selected));
    }

    @Override
    public boolean shouldMandateBinValidation() {
        // Bin validation is required when the line was opened with the bin shown, a flag taken
        // from the task's showBin.
        return getArguments().getBoolean(ProductInfoFactory.SHOW_BIN);
    }
}
