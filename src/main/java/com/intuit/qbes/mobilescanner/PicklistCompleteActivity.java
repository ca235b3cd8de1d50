/*
 * Shows a full-screen completion screen for a finished task, choosing its layout from the task
 * type passed in the launching intent. For pack and express-pack tasks it also fills in a message
 * built from the customer name extra. Leaving the screen by the go-back view or the back button
 * returns RESULT_OK to the caller and finishes. Views are bound only after the layout is set, so
 * the chosen layout decides which views are found.
 */
package com.intuit.qbes.mobilescanner;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

public class PicklistCompleteActivity extends AppCompatActivity implements View.OnClickListener {
	protected @BindView(R.id.go_back)
	TextView mGoToTasks;
	public static final String PARAM_TASKTYPE = "com.intuit.qbes.mobilescanner.tasktype";
	public static final String PARAM_CUSTOMER = "PARAM_CUSTOMERNAME";
	private TASKTYPE tasktype;
	private String customerName;
	protected @BindView(R.id.complete_text)
	@Nullable
	TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below, or Android throws
		// when the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A missing extra falls back to the PICK code, and any type not matched below, PICK
		// included, gets the picklist layout.
		tasktype = TASKTYPE.fromInt(getIntent().getIntExtra(PARAM_TASKTYPE, TASKTYPE.PICK.getCode()));
		if(tasktype == TASKTYPE.RECEIVE) {
			setContentView(R.layout.activity_receivelist_complete);
		} else if (tasktype == TASKTYPE.PACK) {
			setContentView(R.layout.activity_packlist_complete);
		} else if(tasktype == TASKTYPE.CYCLECOUNT) {
			setContentView(R.layout.activity_count_complete);
		} else if (tasktype == TASKTYPE.EXPRESSPACK ) {
			setContentView(R.layout.activity_expresspacklist_complete);
		} else {
			setContentView(R.layout.activity_picklist_complete);
		}

		// Binding must follow setContentView because it looks views up in whichever layout was
		// set; mMessage is optional, so it stays null in layouts that lack complete_text.
		ButterKnife.bind(this);
		InstrumentationCallbacks.setOnClickListenerCalled(mGoToTasks, this);

		if( tasktype == TASKTYPE.PACK){
			customerName = getIntent().getStringExtra(PARAM_CUSTOMER);
			mMessage.setText(String.format(getResources().getString(R.string.pack_complete_text), customerName));
		} else	if(tasktype == TASKTYPE.EXPRESSPACK) {
			customerName = getIntent().getStringExtra(PARAM_CUSTOMER);
			// A null or empty name switches to the message that does not mention a customer.
			if(customerName != null && !customerName.isEmpty() ){
				mMessage.setText(String.format(getResources().getString(R.string.text_expresspacklist), customerName));
			} else {
				mMessage.setText(R.string.text_expresspicklist);
			}
		}
	}

	@Override
	public void onClick(View v) {
    // Only the go-back view ends the screen; clicks from any other view are ignored.
    switch (v.getId()) {
      case R.id.go_back:
        setResult(RESULT_OK);
        finish();
    }
	}

	@Override
	public void onBackPressed() {
		// Back press reports the same RESULT_OK as the go-back view, so the caller sees no
		// difference between the two exits.
		setResult(RESULT_OK);
		finish();
	}
}
