/*
 * Static helpers for the authorization screens. They cover input setup, fragment lookup and
 * liveness checks, a one-shot argument flag, finishing a sign in or sign up by local broadcast,
 * guarded back stack pops, locale lookup and link span replacement. The class keeps no state; each
 * method works on its arguments and on the Logger and MetricsEventBroadcaster singletons.
 * isFragmentNotNullAndAttached and findCaller work together: when a fragment fails the check, the
 * current stack is scanned to name the method that asked, and that name goes into the log.
 */
package com.intuit.spc.authorization.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction;
import com.intuit.spc.authorization.ui.SignUpSignInInfoObject;
import com.intuit.spc.authorization.ui.common.DefensiveURLSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Common Util methods
 */
public class CommonUtil {

    public static void setMaxLength(EditText editText, int maxLength){
        // The filter array replaces every filter already set on the field, so any earlier filter
        // is dropped and only the length limit remains.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterArray);
    }

    public static void showSoftKeyboard(EditText editTxt) {
        // The cast requires the field's context to be an AppCompatActivity; other contexts throw
        // ClassCastException. Only the window's soft input mode is changed.
        AppCompatActivity activity = (AppCompatActivity) editTxt.getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * @return the first found fragment for the input tags, or null if none are found;
     */
    public static Fragment findFirstNonNullFragmentForTags(AppCompatActivity activity, String... tags) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager != null) {
            // Tags are tried in the order given and the first match wins; with no tags, or no
            // match, null is returned.
            for (String tag : tags) {
                Fragment foundFragment = fragmentManager.findFragmentByTag(tag);
                if (foundFragment != null) {
                    return foundFragment;
                }
            }
        }
        return null;
    }


    /*
     * Log a message if we're on a bad Fragment
     * @return true if operations can continue on the called fragment, or false if it is null or not attached.
     */
    public static boolean isFragmentNotNullAndAttached(Fragment fragment) {

        boolean goodFragment = false;
        // A fragment counts as usable only when it is non-null, has an activity and is added.
        if (fragment != null) {
            if (fragment.getActivity() != null) {
                if (fragment.isAdded()) {
                    goodFragment = true; //valid fragment and activity, ready to go
                }
            }
        }

        if (! goodFragment) {
            try {
                // This method passes its own name so findCaller can find the frame of whoever
                // called it.
                StackTraceElement caller = findCaller("isFragmentNotNullAndAttached");
                String methodName = "UNKNOWN_METHOD";
                if (caller != null) {
                    methodName = caller.getClassName() + "." + caller.getMethodName();
                }
                String fragmentName = "null";
                String messageBegin = "Fragment is null! caller is  ";
                // A non-null fragment means it is detached, so the message names its class instead
                // of "null".
                if (fragment != null) {
                    fragmentName = fragment.getClass().getSimpleName();
                    messageBegin = "Fragment is not attached to activity! Skipping ";
                }
                Logger.getInstance().logInfo(messageBegin + methodName + "() fragment: " + fragmentName);
            }
            catch(Exception e) {
                Logger.getInstance().log(e);
            }
        }
        return goodFragment;
    }

    /*
     * Return the stack trace entry of the method that called methodNameOfCheckingFragment, or null if it is not found
     */
    public static StackTraceElement findCaller(String methodNameOfCheckingFragment) {
        // The stack is scanned for the pattern getStackTrace, then CommonUtil.findCaller, then the
        // named method. The frame after that is the caller. For example [getStackTrace,
        // findCaller, isFragmentNotNullAndAttached, X.onDone] returns X.onDone. Scanning, rather
        // than using a fixed index, copes with a varying number of frames ahead of getStackTrace.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if ("getStackTrace".equals(stack[i].getMethodName())) {
                if (i+1 < stack.length && stack[i+1].getClassName().equals(CommonUtil.class.getName()) && "findCaller".equals(stack[i+1].getMethodName())) {
                    // Only the method name is compared here, not its class.
                    if (i+2 < stack.length && stack[i+2].getMethodName().equals(methodNameOfCheckingFragment)) {
                        if (i+3 < stack.length) {
                            return stack[i+3];
                        }
                    }
                }
            }
        }
        return null;
    }


    /*
     * @return true if the bundle is NOT from App Kill Restore mode. If it from a normal UI creation
     */
    public static boolean isNotFromAppKillRestore(Bundle args){
        // The flag is read once: it is removed when found true, so a second call with the same
        // bundle returns false. A null bundle, or a missing or false flag, returns false.
        if((args != null) && (args.getBoolean("ARG_NOT_FROM_APPKILL_RESTORE"))){
            args.remove("ARG_NOT_FROM_APPKILL_RESTORE");
            return true;
        }
        return false;
    }

    public static boolean isPreLollipop() {
        // True for API level 19 and below.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }

    public static void proceedToSignedIn(String username, Collection<String> scopes, AuthorizationClientActivityInteraction authorizationClientActivityInteraction, Fragment fragment) {
        // The failure count is reset before the host is told of success.
        authorizationClientActivityInteraction.getDefaultAuthorizationClient().resetSignInFailureCount();
        MetricsEventBroadcaster.broadcastEvent("sign_in_success_into_product", MetricsAttributeName.EVENT_CATEGORY, "api", authorizationClientActivityInteraction.getDefaultAuthorizationClient().getOfferingId());
        Intent authSuccessBroadcastIntent = new Intent("ACTION_ON_SIGN_IN_SUCCESS");
        authSuccessBroadcastIntent.putExtra("KEY_USERNAME", username);
        // Scopes are copied into an ArrayList, which the Intent can carry; with null scopes the
        // extra is omitted and only the username is sent.
        if (scopes != null) {
            ArrayList<String> scopesList = new ArrayList<>(scopes);
            authSuccessBroadcastIntent.putExtra("KEY_SCOPES", scopesList);
        }

        authorizationClientActivityInteraction.sendLocalBroadcast(authSuccessBroadcastIntent);
        // The activity is finished only after the broadcast is sent.
        authorizationClientActivityInteraction.activityShouldFinish(fragment);
    }

    /**
     * Like proceedToSignedIn, but it sends the sign up action with the info object extra, does not
     * reset the failure count, and still records the sign_in_success_into_product event.
     */
    public static void proceedToSignedUp(String username, Collection<String> scopes, SignUpSignInInfoObject infoObject, AuthorizationClientActivityInteraction authorizationClientActivityInteraction, Fragment fragment) {
        MetricsEventBroadcaster.broadcastEvent("sign_in_success_into_product", MetricsAttributeName.EVENT_CATEGORY, "api", authorizationClientActivityInteraction.getDefaultAuthorizationClient().getOfferingId());
        Intent authSuccessBroadcastIntent = new Intent("ACTION_ON_SIGN_UP_SUCCESS");
        authSuccessBroadcastIntent.putExtra("KEY_USERNAME", username);
        authSuccessBroadcastIntent.putExtra("KEY_INFO_OBJECT", infoObject);
        if (scopes != null) {
            ArrayList<String> scopesList = new ArrayList<>(scopes);
            authSuccessBroadcastIntent.putExtra("KEY_SCOPES", scopesList);
        }

        authorizationClientActivityInteraction.sendLocalBroadcast(authSuccessBroadcastIntent);
        authorizationClientActivityInteraction.activityShouldFinish(fragment);
    }

    public static void safePopBackStack(FragmentManager fragmentManager) {
        // A null manager is ignored.
        if (fragmentManager == null) return;

        //popBackStack throws if the state has already been saved
        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException e) {
            Logger.getInstance().logInfo("IllegalStateException popping fragment - it has already been saved - ignoring: " + e.getStackTrace());
        }
    }

    public static boolean validateAuthorizationClientType(AuthorizationClientInternal authorizationClient, String fragmentName) throws ClassCastException {
        // Returns true or throws ClassCastException; it never returns false.
        if (!(authorizationClient instanceof AuthorizationClient))
        {
            String errorMessage = "authorizationClient for " + fragmentName + " must be an instance of AuthorizationClient";
            Logger.getInstance().logError(errorMessage);
            throw new ClassCastException(errorMessage);
        }
        return true;
    }

    public static Locale getCurrentLocale(Context context) {
        Locale currentLocale;
        // From API 24 the first entry of the configuration's locale list is used; older versions
        // read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            currentLocale = context.getResources().getConfiguration().locale;
        }
        return currentLocale;
    }

    public static void applyDefensiveURLSpan(TextView termsAndConditionsTextField, AuthorizationClientActivityInteraction authorizationClientActivityInteraction, boolean shouldReportAnalytics){
        // The cast requires the view's text to be a SpannableString, otherwise ClassCastException
        // is thrown.
        SpannableString s = (SpannableString)termsAndConditionsTextField.getText();

        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        // Each URLSpan is swapped for a DefensiveURLSpan with the same URL over the same range, so
        // the link text stays the same but clicks go through the new span.
        for(URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new DefensiveURLSpan(span.getURL(),authorizationClientActivityInteraction, shouldReportAnalytics);
            s.setSpan(span, start, end, 0);
        }
    }

    public static boolean getAnalyticsElementValue(CharSequence text){
        // True only for non-null, non-empty text; "" gives false.
        return text != null && text.length() > 0;
    }

   /*
     * @return true if the input is not null or empty, otherwise false
     */
   public static boolean notNullOrEmpty(String str){
       return str != null && !str.isEmpty();
   }

    public static boolean equalsIgnoreCase(@Nullable String str1, @Nullable String str2) {
        // The reference check covers two nulls; one null gives false. The length check can reject
        // a pair before the case-insensitive compare. Example: ("Ab","aB") is true, ("a",null) is
        // false.
        return str1 == str2 || (str1 != null && str2 != null && str1.length() == str2.length() && str1.equalsIgnoreCase(str2));
    }

}
