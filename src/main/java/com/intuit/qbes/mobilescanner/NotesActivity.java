/*
 * Shows a notes screen. onCreate reads a Notes parcel, a PO-level flag and a task type from the
 * launching intent. When notes are present, it places a GenericNotesFragment in the flNotes
 * container, tagged with the fragment's canonical class name. Back presses are handed to that
 * fragment while it is visible. When the fragment reports completion through its callback, the
 * notes are returned to the caller as an OK result and the activity closes.
 */
package com.intuit.qbes.mobilescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.Notes;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

public class NotesActivity extends AppCompatActivity implements GenericNotesFragment.Callbacks {

    public static final String NOTES = "com.intuit.qbes.mobilescanner.model.Notes";
    public static final String TASK_TYPE = "com.intuit.qbes.mobilescanner.model.TASKTYPE";
    public static final String POLEVELNOTES = "com.intuit.qbes.mobilescanner.model.POLEVELNOTE";

    private Class fragmentClass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        Notes notes = getIntent().getParcelableExtra(NOTES);;
        boolean poLevelNote = getIntent().getBooleanExtra(POLEVELNOTES,false);;
        // If the caller sent no task type, PICK's code is used as the default before converting
        // back to the enum.
        TASKTYPE taskType = TASKTYPE.fromInt(getIntent().getIntExtra(TASK_TYPE, TASKTYPE.PICK.getCode()));
        // Without notes no fragment is added, so the container stays empty and back presses get
        // the default activity behavior.
        if(notes != null){
            LaunchNotesFragment(notes,poLevelNote, taskType);
        }
    }

    public void LaunchNotesFragment(Notes notes, boolean poLevelNote, TASKTYPE taskType)
    {
        Fragment fragment = null;
        fragmentClass = GenericNotesFragment.class;
        FragmentManager fm = getSupportFragmentManager();
        // This tag must match the one onBackPressed looks up, or the fragment would never receive
        // back presses.
        String tag = fragmentClass.getCanonicalName();
        // An existing fragment under this tag, for example one restored after recreation, is
        // reused instead of building a new one.
        fragment = fm.findFragmentByTag(tag);
        if(fragment == null)
        {
            try {
                fragment = GenericNotesFactory.newInstance(notes, poLevelNote, taskType);
            } catch (Exception e) {
                // Creation failures are reported to the APM logger and printed rather than
                // rethrown.
                APMLogger.getInstance().reportException(null, e);
                e.printStackTrace();
            }
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.flNotes , fragment, tag);
        transaction.commit();
 }

    @Override
    public void onBackPressed(){
        GenericNotesFragment currentFragment = null;
        fragmentClass = GenericNotesFragment.class;
        FragmentManager fm = getSupportFragmentManager();
        String mTag = fragmentClass.getCanonicalName();

        currentFragment =  (GenericNotesFragment)fm.findFragmentByTag(mTag);
        // Only a visible notes fragment handles the back press; otherwise the activity's default
        // back handling runs.
        if(currentFragment == null || !currentFragment.isVisible()){
            super.onBackPressed();
        }
        else{
            currentFragment.onBackPressed();
        }
    }


    @Override
    public void onNotesComplete(Notes notes) {
        finishActivity(notes);
    }



    public void finishActivity(Notes notes){
        Intent returnIntent = new Intent();
        // The result uses the same NOTES key as the input extra, so the caller reads the edited
        // notes back under one key.
        returnIntent.putExtra(NOTES,notes);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

}
