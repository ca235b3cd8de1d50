/*
 * A form for entering a package's weight, length, width, height, dimension unit and notes, which
 * saves the result as a new or edited container through ContainerRepository. onCreate reads the
 * arguments; with no container argument it builds and names a new container for the task.
 * onCreateView binds the views, pre-fills them when editing and limits the numeric input, and
 * onStart attaches the listeners. Done saves at once when any of the four numeric fields has text;
 * otherwise a Yes/No dialog asks first, and Yes takes the same save path. Saving copies the fields
 * into the container and writes it, first writing any edited line items through TaskRepository. If
 * that write fails, a stale-data dialog closes the activity; after a successful save, every
 * back-stack entry is popped.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.Filter.DecimalDigitsInputFilter;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.ContainerItem;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.UomDimension;
import com.intuit.qbes.mobilescanner.model.UomWeight;
import com.intuit.qbes.mobilescanner.repository.ContainerRepository;
import com.intuit.qbes.mobilescanner.repository.TaskRepository;

import java.util.ArrayList;

/**
 * This Fragment class helps to Create/Edit Container with Items
 */

public class ContainerFragment extends Fragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Bundle keys for the items being packed and the edited line items; the container and the task
     * id use the literal keys "Container" and "TaskId" instead.
     */
    public static final String PARAM_CONTAINERITEMS = "ContainerItems";
    public static final String PARAM_EDITEDITEMS = "EditedItems";
    @BindView(R.id.button_Done)
    protected Button doneButton;
    @BindView(R.id.editTextWeight)
    protected EditText mWeightTextView;
    @BindView(R.id.lengthNumber)
    protected EditText mLengthTextView;
    @BindView(R.id.widthNumber)
    protected EditText mWidthTextView;
    @BindView(R.id.heightNumber)
    protected EditText mHeightTextView;
    @BindView(R.id.notes_edittext)
    protected EditText mNoteEdit;
    @BindView(R.id.spinner_MeasureUnits)
    protected Spinner mSpinner;
    /**
     * The container being created or edited; it stays null when onCreate finds no arguments, and
     * setContainerValues then does nothing.
     */
    private Container currentContainer;
    private ArrayList<ContainerItem> mContainerItems;
    private ArrayList<LineItem> mEditedItems;

    private ContainerRepository containerRepository = new ContainerRepository();
    private TaskRepository taskRepository = new TaskRepository();
    private long taskId;
    private ErrorAndWarningHandler containerDialogHandler = null;
    private ErrorAndWarningHandler staleDataDialog = null;
    /**
     * Starts true and is cleared only in onCreate when no container argument arrives; it picks
     * create or edit in createContainerAndMapping and decides whether fillContainerValuesInView
     * pre-fills the fields.
     */
    private boolean editingContainer = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.PackageInfo);
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_container, container, false);
        ButterKnife.bind(this, view);

        // Both calls need the views that ButterKnife bound on the line above.
        fillContainerValuesInView();
        setLimitsForUIElements();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.PackageInfo);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        return view;
    }

    @Override
    public void onStart() {
        // Listeners are attached here rather than in onCreateView, so they are set again each time
        // the fragment starts.
        setListeners();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // One click handler serves the Done button, the notes field and the buttons of both
        // dialogs, which are given this fragment as their listener.
        switch (v.getId()) {
            case R.id.NetowrkbtnOk:
                // OK in the stale-data dialog dismisses it and then closes the whole activity.
                staleDataDialog.dismissDialog();
                finishActivity();
                break;
            case R.id.button_Done:
                onClickOfDoneButton();
                break;
            case R.id.notes_edittext:
                // Tapping the notes field selects all of its text, so typing replaces it.
                mNoteEdit.requestFocus();
                mNoteEdit.selectAll();
                break;
            case R.id.warningAlertMsg2Yes:
                containerDialogHandler.dismissDialog();
                // Yes in the confirmation dialog saves anyway, and the empty numeric fields are
                // stored as 0.0.
                onClickOfYesButtonInDialog();
                break;
            case R.id.warningAlertNo:
                containerDialogHandler.dismissDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button, shown with a close icon, leaves without saving by popping the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets the text, editor action and click listeners.
     */
    public void setListeners() {
        // The null checks skip any view that is not bound.
        if (mNoteEdit != null) {
            mNoteEdit.addTextChangedListener(this);
            mNoteEdit.setOnEditorActionListener(this);
            mNoteEdit.setOnClickListener(this);
        }
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }
    }

    /**
     * Reads the arguments; creates a new container when none is passed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            mContainerItems = getArguments().getParcelableArrayList(PARAM_CONTAINERITEMS);
            mEditedItems = getArguments().getParcelableArrayList(PARAM_EDITEDITEMS);
            currentContainer = getArguments().getParcelable("Container");
            taskId = getArguments().getLong("TaskId");
            // No container argument means create mode: a fresh container is tied to the task and
            // named from the first item's document number and the next sequence number.
            if (currentContainer == null) {
                editingContainer = false;
                currentContainer = new Container();
                currentContainer.setTaskId(taskId);
                currentContainer.setName(formContainerName());
            }
        } else {
            // Without arguments the method returns before setHasOptionsMenu, and every field keeps
            // its default.
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "getArguments() is NULL ", null);
            return;
        }

        setHasOptionsMenu(true);
    }

    /**
     * <p>Acts as factory method for fragment.</p>
     */
    public static ContainerFragment newInstance(ArrayList<ContainerItem> containerItems) {
        // Only the items are stored here, so getLong gives a task id of 0, the container reads as
        // null and the fragment starts in create mode.
        ContainerFragment fragment = new ContainerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(PARAM_CONTAINERITEMS, containerItems);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * <p>Acts as factory method for fragment for Container Task.</p>
     */
    public static ContainerFragment newInstance(ArrayList<ContainerItem> containerItems, Container container, ArrayList<LineItem> editeItemList, long taskId) {
        // A null container selects create mode; a non-null one is edited, and editeItemList holds
        // line items to write before it.
        ContainerFragment fragment = new ContainerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(PARAM_CONTAINERITEMS, containerItems);
        args.putParcelableArrayList(PARAM_EDITEDITEMS, editeItemList);
        args.putParcelable("Container", container);
        args.putLong("TaskId", taskId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true once the container is written, and false only when writing the edited line
     * items fails, after the stale-data dialog opens. Line items are written first, so a failure
     * leaves the container unsaved.
     */
    private boolean createContainerAndMapping() {
        if (!editingContainer) {
            containerRepository.createContainer(currentContainer, mContainerItems);
            return true;
        }
        // Editing with no edited line items saves the container directly.
        if (mEditedItems == null || mEditedItems.isEmpty()) {
            containerRepository.editContainer(currentContainer, mContainerItems);
            return true;
        }
        if (!taskRepository.updateLineitems(mEditedItems)) {
            staleDataDialog();
            return false;
        }
        containerRepository.editContainer(currentContainer, mContainerItems);
        return true;
    }

    private void fillContainerValuesInView() {
        // Create mode keeps the layout's default values.
        if (!editingContainer) {
            return;
        }
        mWeightTextView.setText(Utilities.formatQuantity(currentContainer.getWeight()));
        mHeightTextView.setText(Utilities.formatQuantity(currentContainer.getHeight()));
        mLengthTextView.setText(Utilities.formatQuantity(currentContainer.getLength()));
        mWidthTextView.setText(Utilities.formatQuantity(currentContainer.getWidth()));
        // The unit's toInt value minus one is used as the spinner position, so a value of 1
        // selects the first entry.
        mSpinner.setSelection(currentContainer.getUOMDimension().toInt()-1);
        if (!TextUtils.isEmpty(currentContainer.getNotes())) {
            mNoteEdit.setText(currentContainer.getNotes());
        }
    }

    /**
     * Empty fields become 0.0 and the others are parsed by Utilities.formatQuantity. The dimension
     * unit is read back from the spinner's selected text, and the weight unit is always LBS.
     */
    private void setContainerValues() {
        if (currentContainer == null) {
            return;
        }
        //Checking for empty Strings.
        currentContainer.setWeight(TextUtils.isEmpty(mWeightTextView.getText().toString()) ? 0.0 : Utilities.formatQuantity(mWeightTextView.getText().toString()));
        currentContainer.setHeight(TextUtils.isEmpty(mHeightTextView.getText().toString()) ? 0.0 : Utilities.formatQuantity(mHeightTextView.getText().toString()));
        currentContainer.setLength(TextUtils.isEmpty(mLengthTextView.getText().toString()) ? 0.0 : Utilities.formatQuantity(mLengthTextView.getText().toString()));
        currentContainer.setWidth(TextUtils.isEmpty(mWidthTextView.getText().toString()) ? 0.0 : Utilities.formatQuantity(mWidthTextView.getText().toString()));
        currentContainer.setUOMDimension(UomDimension.fromString(mSpinner.getSelectedItem().toString()));
        currentContainer.setUOMWeight(UomWeight.LBS);
        currentContainer.setNotes(mNoteEdit.getText().toString());
    }

    /**
     * @returns Container Naming Format
     * <p>Name is formed as SO prefix + DocNum + delimiter + PK prefix + task id + C prefix + three-digit sequence number.</p>
     */

    public String formContainerName() {
        // Needs a non-empty mContainerItems and a container whose task id is already set, which is
        // why onCreate calls this after setTaskId; only the first item's document number is used.
        String docNum = mContainerItems.get(0).getDocNum();
        // This local shadows the field: the name uses the container's task id, while the count
        // uses the field; in onCreate both hold the same value.
        long taskId = currentContainer.getTaskId();
        // The sequence is one more than the task's highest package number and is stored on the
        // container, so a maximum of 4 gives 5, printed as 005 by %03d; numbers above 999 print
        // with more digits.
        long containerCount = containerRepository.maxNumberofPackage(this.taskId) + 1L;
        currentContainer.setSeqNo(containerCount);
        String newLineItemCount = String.format("%03d", containerCount);


        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.container_SO_prefix)).append(docNum).append(getString(R.string.container_delimiter));
        sb.append(getString(R.string.container_PK_prefix)).append(taskId).append(getString(R.string.container_C_prefix)).append(newLineItemCount);

        return sb.toString();
    }

    private void staleDataDialog() {
        // However this dialog is dismissed, its listener also closes the activity.
        staleDataDialog = new ErrorAndWarningHandler();
        staleDataDialog.errorDialogue(getContext(), getString(R.string.packlist_already_updated), this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishActivity();
            }
        });
    }

    /**
     * @shows Warning dialog to confirm Container details to Save.
     */
    private void showUserOption() {
        String warningMessage = getString(R.string.ContainerMessage);
        // No and dismissal leave the form open with its values unchanged; only Yes, handled in
        // onClick, saves.
        containerDialogHandler = new ErrorAndWarningHandler();
        containerDialogHandler.waringDialogue(getContext(), this, warningMessage, getString(R.string.Yes), getString(R.string.No), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * @sets limit on UI elements to Restrict user to enter more than 4 decimal points and 11 places before decimal.
     */
    private void setLimitsForUIElements() {
        // Each numeric field gets its own filter instance.
        mWeightTextView.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11, 4)});
        mLengthTextView.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11, 4)});
        mHeightTextView.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11, 4)});
        mWidthTextView.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11, 4)});
    }

    /**
     * @return false if all of the strings are empty
     * To validate all four string if any one is pressent then return true
     */
    private boolean validateFields() {
        // True when at least one of the four numeric fields has text; the notes and spinner are
        // not checked. An exception is reported and leaves false, which leads to the confirmation
        // dialog.
        boolean isStringAvalilable = false;
        try {
            if (!(TextUtils.isEmpty(mWeightTextView.getText().toString()) && TextUtils.isEmpty(mHeightTextView.getText().toString()) && TextUtils.isEmpty(mLengthTextView.getText().toString()) && TextUtils.isEmpty(mWidthTextView.getText().toString()))) {
                isStringAvalilable = true;
            }
        } catch (Exception e) {
            APMLogger.getInstance().reportException(null,e);
            e.printStackTrace();
        }
        return isStringAvalilable;
    }

    /*
     * Saves the container, or asks for confirmation when no dimension or weight is entered.
     */
    private void onClickOfDoneButton() {
        // When all numeric fields are empty, saving waits for the dialog's Yes button.
        if (!validateFields()) {
            showUserOption();
        } else {
            setContainerValues();
            if (createContainerAndMapping()) {
                goBack();
            }
        }
    }

    private void onClickOfYesButtonInDialog() {
        // Same save path as Done, reached after the user confirms empty measurements.
        setContainerValues();
        if (createContainerAndMapping()) {
            goBack();
        }
    }

    private void goBack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Pops one entry at a time, immediately, until the back stack is empty, restoring the
        // state before any back-stack transaction.
        while (fm.getBackStackEntryCount() != 0) {
            fm.popBackStackImmediate();
        }
    }

    private void finishActivity() {
        // The check covers a dialog callback that arrives after the fragment has left its
        // activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The text-watcher callbacks are empty; the watcher is registered only to meet the interface.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the keyboard's default editor action run.
        return false;
    }

    /**
     * No menu items are inflated, so the action bar shows only the home button.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Empty
    }
}
