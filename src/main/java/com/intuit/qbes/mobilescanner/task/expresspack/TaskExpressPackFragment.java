/*
 * Detail screen for an express-pack task, built on TaskPickListFragment. onCreateView inflates the
 * express-pack layout, runs the shared and own setup steps, and wires the proceed-to-pack button.
 * Pressing that button marks the task SentForExpressPack, saves the status, opens
 * DetailPacklistActivity with the task and the EXPRESSPACK code, and finishes the current
 * activity. All other clicks go to the parent's handler.
 */
package com.intuit.qbes.mobilescanner.task.expresspack;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.TaskPickListFragment;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.task.pack.DetailPacklistActivity;

public class TaskExpressPackFragment extends TaskPickListFragment implements View.OnClickListener {

    protected Button mProceedtoPack;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_expresspacklist, container, false);
        setUpRecycleView(view);
        commonSetUpControlListenerForFragment(view);
        // This must come before applyCustomFont, which only styles mProceedtoPack when the view
        // has been found.
        setUpControlListenerForFragment(view);
        setUpUIBasedOnTaskType(mTaskType);
        applyCustomFont();
        // The light font is loaded here only if it is still null after the setup calls.
        if(mLightFont==null) {
            mLightFont = FontManager.getLightFont(getContext());
        }
        return view;
    }


    public void setUpControlListenerForFragment(View view){
        mProceedtoPack = view.findViewById(R.id.proceed_pack);
        InstrumentationCallbacks.setOnClickListenerCalled(mProceedtoPack,this);
    }

    /**
     * Proceed to pack: the picked task is handed on to packing, which takes it from
     * SentForExpressPack to ExpressPackInProgress and completes it.
     */
    @Override
    public void onClick(View v) {
        // Any click other than proceed-to-pack goes to the parent's handler unchanged.
        if (v.getId() != R.id.proceed_pack) {
            super.onClick(v);
            return;
        }
        // The new status is set on the task object sent in the Intent and is also written to the
        // database before the switch.
        mTask.setStatus(Status.SentForExpressPack);
        db.updateExpressPackTaskStatus(mTask.getId(), mTask.getStatus());
        startActivity(new Intent(getContext(), DetailPacklistActivity.class)
                .putExtra(DetailPacklistActivity.PARAM_TASK, mTask)
                .putExtra(DetailPacklistActivity.PARAM_TASKTYPE, TASKTYPE.EXPRESSPACK.getCode()));
        // Finishing the host activity takes it off the back stack, so Back from the packing screen
        // does not return here.
        getActivity().finish();
    }



    @Override
    public void setActivityTitle() {
        if(getActivity() != null) {
            try {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTask.getVendorName());
                Utilities.applyFontForToolbarTitle(getActivity(), mLightFont);
            } catch (Exception e){  }

        }
    }

    @Override
    public void applyCustomFont(){
        Typeface boldFont = FontManager.getBoldFont(getContext());
        Typeface lightFont = FontManager.getLightFont(getContext());
        if (mProceedtoPack != null) {
            mProceedtoPack.setTypeface(boldFont);
        }
    }
}
