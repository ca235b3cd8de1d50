/*
 * Decides after sign-in whether to show the welcome-back screen for contact details or to go
 * straight to post-sign-in tasks. onCreate either skips the check for a low target AAL or requests
 * the contact-info status with this fragment as the handler. The success callback applies any
 * flags forced by the testing configuration, saves the returned user info, records analytics, then
 * pushes the welcome-back screen or calls proceedToPostSignInTasks. The failure callback records
 * an error event and proceeds without a username; both pass on the scopes from ARG_SCOPES.
 */
package com.intuit.spc.authorization.ui.welcomeback;

import android.os.Bundle;
import android.widget.ImageButton;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.intuit.iip.common.ErrorUtil;
import com.intuit.iip.common.util.CommonUtil;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.TestingConfiguration;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.CheckContactInfoStatusCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.http.requests.CheckContactInfoStatusKt;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataHelperKt;
import com.intuit.spc.authorization.ui.AsyncBackgroundTaskFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Makes a call to {@link CheckContactInfoStatusKt#checkContactInfoStatusAsync} and handles the returned
 * {@link CheckContactInfoStatusCompletionHandler} callbacks.
 */
public class CheckContactInfoStatusAsyncBackgroundTaskFragment
        extends AsyncBackgroundTaskFragment
        implements CheckContactInfoStatusCompletionHandler
{
    /**
     * Argument key for the scope list handed on to the welcome-back config or to
     * proceedToPostSignInTasks.
     */
    public static final String ARG_SCOPES = "ARG_SCOPES";
    /**
     * Region codes for which a verified phone alone still justifies the welcome-back screen; in
     * that case any other region suppresses it.
     */
    private ArrayList<String> smsCountries = new ArrayList<>(Arrays.asList("US", "CA", "GB", "BR", "SG", "AU", "IN", "FR"));
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the arguments are judged to come from an app-kill restore, nothing is started here.
        if (CommonUtil.INSTANCE.isNotFromAppKillRestore(getArguments())) {
            AuthorizationClient authorizationClient = getAuthorizationClientActivityInteraction().getAuthorizationClient();
            Integer targetAAL = authorizationClient.getTargetAAL();
            // A null target AAL goes to the server check; a value below 25, such as 20, skips it
            // and proceeds with the stored username, while 25 or more runs it.
            if(targetAAL!=null && targetAAL < 25 )
            {
                proceedToPostSignInTasks(authorizationClient.getUsername(), getArguments().getStringArrayList(ARG_SCOPES));
            }
            else
            {
                // The request reports back through onCheckContactInfoStatusCompleted or
                // onCheckContactInfoStatusFailed on this fragment.
                CheckContactInfoStatusKt.checkContactInfoStatusAsync(
                        authorizationClient.getHttpClientInternal(), this);
            }
        }
    }

    @Override
    public void onCheckContactInfoStatusCompleted(
            boolean emailUpdate,
            boolean phoneUpdate,
            boolean phoneVerified,
            boolean fullNameUpdate,
            String email,
            String username,
            String firstName,
            String lastName,
            String phoneNumber)
    {
        // A late callback on a detached fragment is dropped, so no user info is saved and no
        // navigation happens.
        if (!CommonUtil.INSTANCE.isFragmentNotNullAndAttached(this))
            return;

        final AuthorizationClient authorizationClient = getAuthorizationClientActivityInteraction().getAuthorizationClient();
        if (authorizationClient != null) {
            TestingConfiguration testingConfiguration = authorizationClient.getTestingConfiguration();

            // Testing overrides can only turn update flags on, never off, and phoneVerified is
            // never forced.
            if (testingConfiguration != null) {

                if (testingConfiguration.getForceFullNameUpdate()) {
                    Logger.getInstance().logDebug("Forcing fullNameUpdate");
                    fullNameUpdate = true;
                }

                if (testingConfiguration.getForcePhoneUpdate()) {
                    Logger.getInstance().logDebug("Forcing phoneUpdate");
                    phoneUpdate = true;
                }

                if (testingConfiguration.getForceEmailUpdate()) {
                    Logger.getInstance().logDebug("Forcing emailUpdate");
                    emailUpdate = true;
                }
            }

            // User info is saved only when a client is available; the analytics and navigation
            // below run either way.
            SecureDataHelperKt.saveUserInfoAsync(
                    authorizationClient.getSecureDataInternal(),
                    email,
                    firstName,
                    lastName,
                    phoneNumber,
                    username);
        }

        dismissProgressDialog();

        // Broadcast (to any listeners) an Analytics event.

        Map<MetricsAttributeName, String> analyticsData = new HashMap<>();
        analyticsData.put(
                MetricsAttributeName.SCREEN_ID,
                "contact_info_success");
        analyticsData.put(
                MetricsAttributeName.EVENT_CATEGORY,
                "api");

        MetricsEventBroadcaster.broadcastEvent(
                "contact_info_success",
                analyticsData,
                getOfferingId());

        // Determine if the phone number corresponds to a country that supports SMS

        // A number without a country code gets +1 prepended.
        if(null != phoneNumber && !phoneNumber.isEmpty() && !phoneNumber.contains("+"))
        {
            phoneNumber = "+1 " + phoneNumber;
        }
        // Any one flag is enough to show the screen; with all four false the flow goes straight to
        // post-sign-in tasks.
        boolean showWelcomeBack = emailUpdate || phoneUpdate || phoneVerified || fullNameUpdate;

        // When a verified phone is the reason and there is no phone or email update, the screen is
        // kept only for smsCountries regions: with only phoneVerified set, a number parsed as CA
        // still shows it, one parsed as DE does not. A full-name update does not exempt the number
        // from this check.
        if (phoneVerified && !(phoneUpdate || emailUpdate) && phoneNumber != null) {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumber phoneNumberToParsed;
            String countryCode = "";

            try {
                // "US" is the fallback region for a number written without an international
                // prefix.
                phoneNumberToParsed = phoneUtil.parse(phoneNumber, "US");
                countryCode = phoneUtil.getRegionCodeForNumber(phoneNumberToParsed);
            } catch (NumberParseException e) {
                Logger.getInstance().log(e);
            }

            if(!smsCountries.contains(countryCode))
            {
                showWelcomeBack = false;
            }
        }

        if (showWelcomeBack)
        {
            // The config gets the possibly forced flags and the phone number after the +1
            // prefixing, plus the scopes and any phone-country list from the arguments.
            final WelcomeBackFragment.Config config = new WelcomeBackFragment.Config(
                    emailUpdate,
                    phoneUpdate,
                    phoneVerified,
                    fullNameUpdate,
                    false,
                    phoneNumber,
                    username,
                    email,
                    firstName,
                    lastName,
                    getArguments().getStringArrayList(ARG_SCOPES),
                    getArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED"));

            final WelcomeBackFragment welcomeBackFragment = WelcomeBackFragment.Companion.newInstance(config);
            getAuthorizationClientActivityInteraction().pushFragmentOntoStack(welcomeBackFragment, true, false);

        }
        else
        {
            proceedToPostSignInTasks(username, getArguments().getStringArrayList(ARG_SCOPES));
        }
    }

    @Override
    public void onCheckContactInfoStatusFailed(@NotNull Exception exception)
    {
        if (!CommonUtil.INSTANCE.isFragmentNotNullAndAttached(this))
            return;

        dismissProgressDialog();

        Logger.getInstance().logError("Exception checking contact info status: " +
                        exception.getLocalizedMessage());

        // Broadcast (to any listeners) an Analytics event.

        Map<MetricsAttributeName, String> analyticsData = new HashMap<>();
        analyticsData.put(
                MetricsAttributeName.SCREEN_ID,
                "contact_info_failure");
        analyticsData.put(
                MetricsAttributeName.ERROR_DOMAIN,
                MetricsEventBroadcaster.getErrorDomain(getClass().getPackage()));
        analyticsData.put(
                MetricsAttributeName.ERROR_FILE,
                ErrorUtil.INSTANCE.getFileName());
        analyticsData.put(
                MetricsAttributeName.ERROR_LINE,
                ErrorUtil.INSTANCE.getLineNumber());
        analyticsData.put(
                MetricsAttributeName.EVENT_CATEGORY,
                "error");

        MetricsEventBroadcaster.broadcastEvent(
                "contact_info_failure",
                analyticsData,
                getOfferingId());

        // A failed check does not block sign-in: post-sign-in tasks still run, with a null
        // username since no user info was returned.
        proceedToPostSignInTasks(null, getArguments().getStringArrayList(ARG_SCOPES));

    }

    /**
     * Left empty, so the base class's calls to this method change nothing here.
     */
    @Override
    protected void setButtonsAndLinksEnabled()
    {
    }

    /**
     * Left empty, so back-button clicks routed here are ignored.
     */
    @Override
    public void backButtonClicked(ImageButton _view) {

    }
}
