package com.intuit.spc.authorization.ui.signout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction;

/**
 * Sign out background task fragment that sends the host-defined local intent on creation
 * and finishes the activity once the sign out has completed.
 */

public class SecureChallengeSignOutAsyncBackgroundTaskFragment extends SignOutAsyncBackgroundTaskFragment {

    /**
     * The host puts an intent action string under this key in the fragment arguments; an absent or
     * empty value means no broadcast is sent.
     */
    public static String SIGNOUT_ACTION_INTENT = "SIGNOUT_ACTION_INTENT";

    protected AuthorizationClientActivityInteraction authorizationClientActivityInteraction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argsBundle = getArguments();
        //Host Application tells the Auth Client to send Local Intent. If not set, ignore for now.
        if (argsBundle != null  && argsBundle.getString(SIGNOUT_ACTION_INTENT) != null && ! argsBundle.getString(SIGNOUT_ACTION_INTENT).isEmpty() ) {
            //Issue out the local intent to the Host Application now :
            Intent localIntent = new Intent(argsBundle.getString(SIGNOUT_ACTION_INTENT));
            authorizationClientActivityInteraction.sendLocalBroadcast(localIntent);
        }

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            authorizationClientActivityInteraction = (AuthorizationClientActivityInteraction) context;
        } catch (ClassCastException e) {
            // The host activity must implement the interaction interface; otherwise attaching
            // fails right away with a clearer message.
            throw new ClassCastException(context.toString() + " must implement AuthorizationClientActivityInteraction in order to use this fragment.");
        }
    }

    /**
     * Callback from SignOutAsyncBackgroundTask with Sign out result
     * @param result - RevokeAsyncTask.Result
     */
    @Override
    public void onSignOutCompleted(Throwable errorOrNull) {

        // Finishing is requested before the base class handles the result, so the activity finish
        // is queued whatever the base class does next.
        authorizationClientActivityInteraction.activityShouldFinish(this);
        super.onSignOutCompleted(errorOrNull);
    }
}
