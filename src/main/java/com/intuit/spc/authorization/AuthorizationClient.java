package com.intuit.spc.authorization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.FragmentActivity;

import com.intuit.iip.common.UniqueIdentifier;
import com.intuit.iip.common.util.TimedMeasurement;
import com.intuit.iip.common.util.extensions.AuthorizationClientExtensions;
import com.intuit.iip.common.util.extensions.AuthorizationClientInternalExtensions;
import com.intuit.iip.partnerauth.RetrievePartnerSignInUrlCompletionHandler;
import com.intuit.iip.partnerauth.RetrievePartnerSignInUrlKt;
import com.intuit.iip.partnerauth.SignInWithPartnerSignInResponseUrlCompletionHandler;
import com.intuit.iip.partnerauth.SignInWithPartnerSignInResponseUrlKt;
import com.intuit.iip.remotesignin.ProcessNotificationKt;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.analytics.MetricsEventName;
import com.intuit.spc.authorization.biometric.BiometricUtils;
import com.intuit.spc.authorization.dto.IdentityEnvironment;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.handshake.CheckAccountMigratedCompletionHandler;
import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler;
import com.intuit.spc.authorization.handshake.CheckAuthorizationCompletionHandler;
import com.intuit.spc.authorization.handshake.CheckAuthorizationResult;
import com.intuit.spc.authorization.handshake.CheckUsernameAvailabilityCompletionHandler;
import com.intuit.spc.authorization.handshake.HydrateWebSessionCompletionHandler;
import com.intuit.spc.authorization.handshake.PerformRiskProfilingCompletionHandler;
import com.intuit.spc.authorization.handshake.RefreshAccessTokenCompletionHandler;
import com.intuit.spc.authorization.handshake.RetrieveMergeCandidatesCompletionHandler;
import com.intuit.spc.authorization.handshake.RetrieveWebSessionHydrationUrlCompletionHandler;
import com.intuit.spc.authorization.handshake.SignInCompletionHandler;
import com.intuit.spc.authorization.handshake.SignInViaAccessCompletionHandler;
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler;
import com.intuit.spc.authorization.handshake.SignUpCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.ParamValidator;
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder;
import com.intuit.spc.authorization.handshake.internal.http.requests.HydrateWebSessionKt;
import com.intuit.spc.authorization.handshake.internal.http.requests.SignInKt;
import com.intuit.spc.authorization.handshake.internal.http.requests.SignUpKt;
import com.intuit.spc.authorization.handshake.internal.http.requests.UpdateUserKt;
import com.intuit.spc.authorization.handshake.internal.security.SecureData;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataHelperKt;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.ApplicationHttpTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask;
import com.intuit.spc.authorization.handshake.internal.transactions.sessiontransfer.SessionTransferCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.transactions.updateuser.UpdateUserCompletionHandler;
import com.intuit.spc.authorization.migration.MigrationContext;
import com.intuit.spc.authorization.ui.BaseFlowConfiguration;
import com.intuit.spc.authorization.ui.signin.model.SignInResult;
import com.intuit.spc.authorization.ui.signout.SignOutAsyncBackgroundTaskFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * The class {@code AuthorizationClient} provides functionality to authenticate and authorize a user.
 * It provides APIs to perform the following actions:
 * 1. Check if the user is authorized.
 * 2. Allow the user to sign-in & sign-up.
 * 3. Refresh access/session token.
 * 4. Certain secure hydration APIs to assist with syncing sessions across web and mobile views
 * 5. Setting up certain authentication configurations
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AuthorizationClient extends AuthorizationClientInternal {
    // Bind and unbind results come back through refreshAccessTokenCompleted, because both calls
    // are carried out as an access token refresh.
    public interface BindToRealmCompletionHandler extends RefreshAccessTokenCompletionHandler { }

    private String smsAppHash;

    // FLAG_SECURE is on by default and is only turned off when setWindowManagerFlagSecure(false)
    // is called.
    private boolean mWindowManagerFlagSecure = true;

    // This field is public so other classes in the library group can read it directly. The
    // deprecated getter and setter touch the same value.
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public int mRequestedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private boolean mShouldDisplayBackIcon = true;

    public AuthorizationClient(@NonNull final Context androidContext, @NonNull final IdentityEnvironment envType, @NonNull final String appToken) throws IntuitAuthorizationException {
        super(androidContext, envType, appToken);
        Logger.getInstance().logMethod("androidContext", androidContext, "envType", envType, "appToken", appToken);
    }

    public AuthorizationClient(@NonNull final Context androidContext, @NonNull final IdentityEnvironment envType, @NonNull final String appToken, int authorizedIdentitySlot) throws IntuitAuthorizationException {
        super(androidContext, envType, appToken, authorizedIdentitySlot);
        Logger.getInstance().logMethod("androidContext", androidContext, "envType", envType, "appToken", appToken, "authorizedIdentitySlot", authorizedIdentitySlot);
    }

    public AuthorizationClient(@NonNull final Context androidContext, @NonNull final IdentityEnvironment envType, @NonNull final String appToken, int authorizedIdentitySlot, @NotNull String offeringId, @Nullable String offeringName) throws IntuitAuthorizationException {
        // No TestingConfiguration is passed from this constructor. offeringName is forwarded but
        // not logged.
        super(androidContext, envType, appToken, authorizedIdentitySlot, offeringId, offeringName, null);
        Logger.getInstance().logMethod("androidContext", androidContext, "envType", envType, "appToken", appToken, "authorizedIdentitySlot", authorizedIdentitySlot, "offeringId", offeringId);
    }

    // Unlike the other constructors, this one logs nothing.
    public AuthorizationClient(@NonNull final Context androidContext, @NonNull final IdentityEnvironment envType, @NonNull final String appToken, int authorizedIdentitySlot, @NotNull String offeringId, @Nullable String offeringName, @NotNull TestingConfiguration testingConfiguration) throws IntuitAuthorizationException {
        super(androidContext, envType, appToken, authorizedIdentitySlot, offeringId, offeringName, testingConfiguration);
    }

    // fallbackClientId is forwarded to the superclass but left out of the log.
    public AuthorizationClient(@NonNull final Context androidContext, @NonNull final IdentityEnvironment envType, @NonNull final String appToken, @NonNull final SecureData secureData, @NonNull final String fallbackClientId) throws IntuitAuthorizationException {
        super(androidContext, envType, appToken, secureData, fallbackClientId);
        Logger.getInstance().logMethod("androidContext", androidContext, "envType", envType, "appToken", appToken, "secureData", secureData);
    }

    public void setWindowManagerFlagSecure(boolean windowManagerFlagSecure) {
        Logger.getInstance().logMethod("WindowManagerFlagSecure", windowManagerFlagSecure);
        mWindowManagerFlagSecure = windowManagerFlagSecure;
    }

    public void setNamespaceId(@Nullable String namespaceId) {
        Logger.getInstance().logMethod("namespaceId", namespaceId);
        mNamespaceId = namespaceId;
    }

    @Nullable
    public String getNamespaceId() {
        Logger.getInstance().logMethod("namespaceId", mNamespaceId);
        return mNamespaceId;
    }

    @Nullable
    public String getSmsAppHash() {
        IdentityEnvironment identityEnvironment = getConfigurationUtilInternal().getIdentityEnvironment();
        // Only PROD and PRODTAX return the hash given to setSmsAppHash. Every other environment
        // ignores it and uses getSmsAppHashPreProd().
        if (identityEnvironment == IdentityEnvironment.PROD || identityEnvironment == IdentityEnvironment.PRODTAX) {
            return smsAppHash;
        }
        return getSmsAppHashPreProd();
    }

    public void setSmsAppHash(@Nullable String smsAppHash) {
        this.smsAppHash = smsAppHash;
    }

    public void bindToRealmAsync(@NonNull final String realmId, @NonNull final String realmName, @Nullable final BindToRealmCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("realmId", realmId, "userContextRealmId", realmName);

        // Stored realm ids are deleted before the signed-in check. Even a call rejected for the
        // wrong state leaves no realm ids behind.
        SecureDataHelperKt.deleteRealmIds(getSecureDataInternal());

        // Binding accepts both SIGNED_IN and APPLICATION_LOCKED. Unbinding accepts SIGNED_IN only.
        if (!(getAuthorizationState() == AuthorizationState.SIGNED_IN || getAuthorizationState() == AuthorizationState.APPLICATION_LOCKED)) {
            if (completionHandler != null) {
                completionHandler.refreshAccessTokenCompleted(null, new IntuitAuthorizationException("User must be signed-in to bind to realm"));
            }
            return;
        }
        // realmName goes in the position that the log above labels userContextRealmId.
        // unbindFromRealmAsync passes "-1" in that same position.
        refreshAccessTokenAsyncInternal(mScopes, realmId, realmName, completionHandler);
    }

    public void unbindFromRealmAsync(@Nullable final BindToRealmCompletionHandler completionHandler) {
        Logger.getInstance().logMethod();

        // As in bindToRealmAsync, realm ids are cleared whether or not the state check below
        // passes.
        SecureDataHelperKt.deleteRealmIds(getSecureDataInternal());

        // Only SIGNED_IN is accepted here, so an APPLICATION_LOCKED user can bind to a realm but
        // cannot unbind.
        if (!(getAuthorizationState() == AuthorizationState.SIGNED_IN)) {
            if (completionHandler != null) {
                completionHandler.refreshAccessTokenCompleted(null, new IntuitAuthorizationException("User must be signed-in to bind to realm"));
            }
            return;
        }
        // "-1" as the user context realm id unbinds from the current realm
        refreshAccessTokenAsyncInternal(mScopes, null, "-1", completionHandler);
    }

    @SuppressWarnings("WeakerAccess")
    public Collection<String> getScopes() {
        Logger.getInstance().logMethod("scopes", mScopes);
        return mScopes;
    }

    public void setScopes(@NonNull final Collection<String> scopes) {
        // The collection is stored as given. refreshAccessToken, refreshAccessTokenAsync,
        // bindToRealmAsync and unbindFromRealmAsync all read it later.
        Logger.getInstance().logMethod("scopes", scopes);
        mScopes = scopes;
    }

    public void setTargetAAL(@Nullable Integer targetAAL){
        Logger.getInstance().logMethod("targetAAL", targetAAL);
        mTargetAAL = targetAAL;
    }

    @Nullable
    public Integer getTargetAAL(){
        return mTargetAAL;
    }

    public void setOfferingInfo(final Map<String, String> offeringInfo) {
        Logger.getInstance().logMethod("offeringInfo", offeringInfo);
        mOfferingInfo = offeringInfo;
    }

    public String getOfferingId() {
        Logger.getInstance().logMethod("Offering Id", mOfferingId);
        return mOfferingId;
    }

    public void setOfferingId(@NotNull String offeringId) {
        Logger.getInstance().logMethod("Offering ID", offeringId);
        mOfferingId = offeringId;
    }


    /**
     * Gets the {@link android.app.Activity#getRequestedOrientation()} to be used when presenting the Activity.
     *
     * The default is {@link ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED}.
     * This is deprecated.
     */
    @Deprecated
    public int getRequestedScreenOrientation() {
        Logger.getInstance().logMethod("RequestedScreenOrientation", mRequestedScreenOrientation);
        return mRequestedScreenOrientation;
    }

    /**
     * Sets the {@link android.app.Activity#getRequestedOrientation()} to be used when presenting the Activity.
     *
     * The default is {@link ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED}.
     * This is deprecated.
     */
    @Deprecated
    public void setRequestedScreenOrientation(int requestedScreenOrientation) {
        Logger.getInstance().logMethod("RequestedScreenOrientation", requestedScreenOrientation);
        mRequestedScreenOrientation = requestedScreenOrientation;
    }

    public boolean shouldDisplayBackIcon() {
        Logger.getInstance().logMethod("shouldDisplayBackIcon", mShouldDisplayBackIcon);
        return mShouldDisplayBackIcon;
    }

    public void setDisplayBackIcon(boolean displayBackIcon) {
        Logger.getInstance().logMethod("displayBackIcon", displayBackIcon);
        mShouldDisplayBackIcon = displayBackIcon;
    }

    /**
     * Launches AuthorizationClientActivity to perform the configured flow.
     *
     * @param context Context used to start the activity
     * @param authorizationClientConfiguration The flow configuration for the activity
     */
    public void startAuthorizationClientActivity(@NonNull final Context context, @NonNull final BaseFlowConfiguration authorizationClientConfiguration) {
        Logger.getInstance().logMethod("flowConfigs", authorizationClientConfiguration);
        final Intent intent = AuthorizationClientExtensions.buildIntentForAuthorizationClientActivity(this, context, authorizationClientConfiguration);
        context.startActivity(intent);
    }

    /**
     * Gets the current {@code AuthorizationState} for the user accessing the SDK.
     * @return The {@code AuthorizationState} representing the authorization state of the user accessing the SDK.
     */
    @SuppressWarnings("WeakerAccess")
    public AuthorizationState getAuthorizationState() {
        final AuthorizationState authorizationState = getAuthorizationStateInternal();
        // name() is called on the state, so the internal state must never be null here.
        Logger.getInstance().logMethod("AuthorizationState", authorizationState.name());
        return authorizationState;
    }

    /**
     * Gets the username for the credentials currently cached for the user accessing the SDK.
     * @return The username for the credentials currently cached for the user accessing the SDK.
     */
    @Nullable
    public String getUsername() {
        String username = null;
        try {
            // Any failure while reading secure data is logged and treated as "no username", so
            // this method never throws and may return null.
            username = getSecureDataInternal().getUsername();
        } catch (final Exception e) {
            Logger.getInstance().log(e);
        }
        Logger.getInstance().logMethod("username", username);
        return username;
    }

    /**
     * Signs in the user accessing the SDK against the Auth server using the input username and password.
     *
     * @param username The user being signed in.
     * @param password The password for the user being signed in.
     * @param migrationContext The migration context, if any.
     * @param completionHandler The callback that will be invoked after the call has completed.
     */
    @Deprecated
    public void signInAsync(@NonNull final String username, @NonNull final String password, @Nullable final MigrationContext migrationContext, @SuppressWarnings("unused") @Nullable final String promotionName, @NonNull final SignInCompletionHandler completionHandler) {
        // The password is masked as "***" and never written to the log.
        Logger.getInstance().logMethod("username", username, "password", "***", "completionHandler", completionHandler);
        // This adapter forwards to the same SignInKt call as the non-deprecated overload.
        // promotionName is never passed on.
        SignInKt.signInAsync(getHttpClientInternal(), this, username, password, migrationContext, new SignInViaAccessCompletionHandler() {
            @Override
            public void signInStarted() {
                completionHandler.signInStarted();
            }

            @Override
            public void signInCompleted(@NonNull SignInResult.Completed result) {
                // The deprecated handler has no separate failure callback. Completion, challenge
                // and failure are all repacked into a RequestAccessTokenAsyncTask.Result.
                RequestAccessTokenAsyncTask.Result asyncTaskResult = new RequestAccessTokenAsyncTask.Result();
                asyncTaskResult.updatePasswordRequired = result.getUpdatePasswordRequired();
                asyncTaskResult.scopes = result.getScopes();
                completionHandler.signInCompleted(asyncTaskResult);
            }

            @Override
            public void signInChallengeRequired(@NonNull SignInResult.ChallengeRequired result) {
                // Only the challenge options and scopes are copied. Other Result fields keep their
                // defaults.
                RequestAccessTokenAsyncTask.Result asyncTaskResult = new RequestAccessTokenAsyncTask.Result();
                asyncTaskResult.challengeOptions = result.getChallengeOptions();
                asyncTaskResult.scopes = result.getScopes();
                completionHandler.signInChallengeRequired(asyncTaskResult);
            }

            @Override
            public void signInFailed(@NonNull Exception e) {
                // A failure is reported through signInCompleted with only error set. Old-style
                // handlers must check result.error before treating the call as a success.
                RequestAccessTokenAsyncTask.Result asyncTaskResult = new RequestAccessTokenAsyncTask.Result();
                asyncTaskResult.error = e;
                completionHandler.signInCompleted(asyncTaskResult);
            }
        });
    }

    /**
     * Signs in the user accessing the SDK against the Auth server using the input username and password.
     *
     * @param username The user being signed in.
     * @param password The password for the user being signed in.
     * @param migrationContext The migration context, if any.
     * @param completionHandler The callback that will be invoked after the call has completed.
     */
    public void signInAsync(@NonNull final String username, @NonNull final String password, @Nullable final MigrationContext migrationContext, @NonNull final SignInViaAccessCompletionHandler completionHandler) {
        // The password is masked in the log, as in the deprecated overload.
        Logger.getInstance().logMethod("username", username, "password", "***");
        SignInKt.signInAsync(getHttpClientInternal(), this, username, password, migrationContext, completionHandler);
    }

    public void signInWithClientCredentialsAsync(@NonNull final SignInCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("completionHandler", completionHandler);
        signInWithClientCredentialsAsyncInternal(completionHandler);
    }

    /**
     * Registers an account with the Auth server using the input values including an email address, a username, password, security question, security question answer,
     * first name, last name and phone number.
     *
     * @param emailAddress         Email address of the user being registered
     * @param username             Username of the user being registered
     * @param password             Password of the user being registered
     * @param securityQuestion     Security question of the user being registered
     * @param securityQuestionAnswer Answer to the security question of the user being registered
     * @param firstName            First name of the user being registered
     * @param lastName             Last name of the user being registered
     * @param phoneNumber          Phone number of the user being registered
     * @param completionHandler    The callback that will be invoked after the call has completed.
     */
    public void signUpAsync(@NonNull final String emailAddress,
                            @NonNull final String username,
                            @NonNull final String password,
                            @Nullable final String securityQuestion,
                            @Nullable final String securityQuestionAnswer,
                            @Nullable final String firstName,
                            @Nullable final String lastName,
                            @Nullable final String phoneNumber,
                            @NonNull final SignUpCompletionHandler completionHandler)
    {
        // The password and security answer are masked here, but the other sign-up fields listed are logged as given.
        Logger.getInstance().logMethod("emailAddress", emailAddress, "username", username, "password", "***", "securityQuestion", securityQuestion, "securityQuestionAnswer", "***", "completionHandler", completionHandler);
        SignUpKt.signUpAsync(getHttpClientInternal(),
                this,
                emailAddress,
                username,
                password,
                securityQuestion,
                securityQuestionAnswer,
                firstName,
                lastName,
                phoneNumber,
                mOfferingInfo,
                getTestingConfiguration().getShouldSignUpAsTestAccount(),
                completionHandler);
    }

    /**
     * Modifies the state of the user in the credential storage to be NOTSIGNED_IN.
     */
    public void signOut() throws IntuitAuthorizationException {
        Logger.getInstance().logMethod();
        // Metrics are broadcast before signing out, so the event is sent even if _signOutInternal
        // throws.
        broadcastSignOutMetrics();
        _signOutInternal();
    }

    /**
     * Signs out the authenticated user, and launches FragmentActivity with a message indicating sign out
     *
     * @param parentActionBarActivity the activity is required to display the loading view
     */
    public void signOutAsync(final FragmentActivity parentActionBarActivity){
        Logger.getInstance().logMethod("parentActivity", parentActionBarActivity);
        // The metric is sent before the asynchronous sign-out starts, not when it finishes.
        broadcastSignOutMetrics();
        _signOutAsyncInternal(parentActionBarActivity);
    }

    /**
     * Signs out the authenticated user.
     *
     * @param completionHandler completion handler to execute
     */
    public void signOutAsync(final SignOutCompletionHandler completionHandler){
        Logger.getInstance().logMethod("completionHandler", completionHandler);
        broadcastSignOutMetrics();
        _signOutAsyncInternal(completionHandler);
    }
    
    private void broadcastSignOutMetrics() {
        Map<MetricsAttributeName, String> sharedAttributes = new HashMap<>();
        sharedAttributes.put(MetricsAttributeName.EVENT_CATEGORY, "api");
        sharedAttributes.put(MetricsAttributeName.EVENT_CAUSE, SignOutAsyncBackgroundTaskFragment.SignoutCause.API_CALL.toString());

        // The caller's stack is recorded so that each sign-out event shows which code path asked
        // for it. All three public sign-out methods route through here.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // Frames 0 and 1 are skipped. The frame at index 2 becomes the header line, and every
        // later frame gets the usual "\tat " prefix, so the text reads like a printed exception
        // trace. This indexing assumes the array holds at least three frames.
        sb.append(stackTrace[2] + "\n");
        for (int i = 3; i < stackTrace.length; i++) {
            sb.append("\tat " + stackTrace[i] + "\n");
        }
        sharedAttributes.put(MetricsAttributeName.STACK_TRACE, sb.toString());

        MetricsEventBroadcaster.broadcastEvent("sign_out", sharedAttributes, mOfferingId);
    }

    /**
     * Checks whether the authenticated user has authorization (has not signed-out, and has a valid refresh token) to continue.
     *
     * @return The Authorization Check Result.
     */
    @SuppressWarnings("WeakerAccess")
    public CheckAuthorizationResult checkAuthorization() throws IntuitAuthorizationException {
        Logger.getInstance().logMethod();
        return checkAuthorizationInternal();
    }

    /**
     * Checks whether the authenticated user has authorization (has not signed-out, and has a valid refresh token) to continue.
     *
     * @param completionHandler completion handler to execute
     */
    public void checkAuthorizationAsync(final CheckAuthorizationCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("completionHandler", completionHandler);
        checkAuthorizationAsyncInternal(completionHandler);
    }

    /**
     * Attempts to retrieve a new session or access token for the user accessing the SDK using a stored refresh token.
     */
    @Deprecated
    public Collection<String> refreshAccessToken() throws IntuitAuthorizationException {
        Logger.getInstance().logMethod();
        try {
            // Every exception, including an IntuitAuthorizationException, is wrapped in a new
            // IntuitAuthorizationException with the same message. Callers see a single exception
            // type.
            return refreshAccessTokenInternal(mScopes);
        }
        catch (Exception e) {
            Logger.getInstance().log(e);
            throw new IntuitAuthorizationException(e.getMessage(), e);
        }
    }

    /**
     * Attempts to retrieve a new session or access token for the user accessing the SDK using a stored refresh token.
     *
     * @param completionHandler The callback that will be invoked after the call has completed.
     */
    @Deprecated
    public void refreshAccessTokenAsync(final RefreshAccessTokenCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("completionHandler", completionHandler);
        // The stored mScopes are used, so whatever setScopes last assigned decides the scopes
        // requested.
        refreshAccessTokenAsyncInternal(mScopes, completionHandler);

    }

    /**
     * Attempts to retrieve and store a new access or session token for the user accessing the SDK using a stored refresh token, selecting a subset of settings
     * from the underlying offering that were specified with the input scopes when the application was registered.
     *
     * @param scopes            The list of scopes being requested for the new access or session token.
     */
    @Deprecated
    public Collection<String> refreshAccessToken(@NonNull final Collection<String> scopes) throws IntuitAuthorizationException {
        Logger.getInstance().logMethod("scopes", scopes);
        try {
            // Same wrapping as refreshAccessToken(): any failure becomes an
            // IntuitAuthorizationException that carries the original as its cause.
            return refreshAccessTokenInternal(scopes);
        }
        catch (Exception e) {
            Logger.getInstance().log(e);
            throw new IntuitAuthorizationException(e.getMessage(), e);
        }
    }

    /**
     * Attempts to retrieve and store a new access or session token for the user accessing the SDK using a stored refresh token, selecting a subset of settings
     * from the underlying offering that were specified with the input scopes when the application was registered.
     *
     * @param scopes            The list of scopes being requested for the new access or session token.
     * @param completionHandler The callback that will be invoked after the call has completed.
     */
    @Deprecated
    public void refreshAccessTokenAsync(@NonNull final Collection<String> scopes, final RefreshAccessTokenCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("scopes", scopes, "completionHandler", completionHandler);
        // The scopes given here apply to this request only. mScopes is left unchanged.
        refreshAccessTokenAsyncInternal(scopes, completionHandler);
    }

    public void updateUserAsync(@Nullable String currentPassword, @Nullable String newPassword,
                                @NonNull UpdateUserCompletionHandler completionHandler) {
        // Only the password pair is sent. Every other updatable field is passed as null, and
        // unlike most methods here this one does not log its call.
        UpdateUserKt.updateUserAsync(getHttpClientInternal(), null, currentPassword, newPassword, null, null, null, null, completionHandler);
    }

    /**
     * Gets the authorization and basic auth info if available for use in headers when making a rest call from web view.
     */
    @Deprecated
    public Map<String, String> getWebRequestAuthorizationHeaders() throws IntuitAuthorizationException {
        Logger.getInstance().logMethod();
        try {
            // Failures are wrapped the same way as in refreshAccessToken(), so callers only need
            // to catch IntuitAuthorizationException.
            return getWebRequestAuthorizationHeadersInternal();
        }
        catch (Exception e) {
            Logger.getInstance().log(e);
            throw new IntuitAuthorizationException(e.getMessage(), e);
        }
    }

    /**
     * Checks whether an HTTP response has Authorization failures. This is useful for interceptors to react to such failures.
     * @param status response status code
     * @param headers headers
     * @return whether the Authorization failure is present
     */
    public boolean hasAuthorizationFailureResponse(@NonNull final Integer status, @NonNull final Map<String, List<String>> headers) {
        Logger.getInstance().logMethod("httpStatusCode", status, "responseHeaders", headers);
        // The headers are checked at runtime because @NonNull is not enforced when the code runs.
        // status is passed on without such a check.
        ParamValidator.checkIsNotNull(headers, "responseHeaders");
        return ApplicationHttpTransaction.hasAuthorizationFailureResponse(status, headers);
    }

    /**
     * Handles Authorization failures from an HTTP response. This is useful for interceptors to react to such failures.
     * @param status response status code
     * @param headers headers
     * @return an Authorization failure Exception for the caller to decide on how to handle if present.
     */
    public Exception handleAuthorizationFailureResponse(@NonNull final Integer status, @NonNull final Map<String, List<String>> headers) {
        Logger.getInstance().logMethod("httpStatusCode", status, "responseHeaders", headers);
        // Same runtime null check on headers as in hasAuthorizationFailureResponse.
        ParamValidator.checkIsNotNull(headers, "responseHeaders");
        // handleResponseError reports a failure by throwing. This method turns that throw into a
        // return value instead.
        ApplicationHttpTransaction appHttpTransaction = new ApplicationHttpTransaction(this);
        Exception exception = null;
        try {
            appHttpTransaction.handleResponseError(status, headers);
        }
        catch (Exception e) {
            // Any exception is caught here, not only authorization failures, and all of them reach
            // the caller as the return value.
            exception = e;
        }
        // Null means handleResponseError returned without throwing.
        return exception;
    }

    @Deprecated
    public boolean isBiometricLockingEnabled() {
        final boolean isBiometricLockingEnabled = isBiometricLockingEnabledInternal();
        Logger.getInstance().logMethod("isBiometricLockingEnabled", isBiometricLockingEnabled);
        return isBiometricLockingEnabled;
    }

    @Deprecated
    boolean isPreFidoFingerprintLockingEnabled() {
        final boolean isPreFidoFingerprintLockingEnabled = isPreFidoFingerprintLockingEnabledInternal();
        Logger.getInstance().logMethod("isPreFidoFingerprintLockingEnabled", isPreFidoFingerprintLockingEnabled);
        return isPreFidoFingerprintLockingEnabled;
    }

    @Deprecated
    public boolean isScreenLockingEnabled() {
        final boolean isScreenLockingEnabled = isScreenLockingEnabledInternal();
        Logger.getInstance().logMethod("isScreenLockingEnabled", isScreenLockingEnabled);
        return isScreenLockingEnabled;
    }

    /**
     * Validates whether the input username is available to be registered as a new account.
     *
     * @param username          The username to test the availability of.
     * @param completionHandler The callback that will be invoked after the call has completed.
     */
    @SuppressWarnings("WeakerAccess")
    public void checkUsernameAvailabilityAsync(@NonNull final String username, @NonNull final CheckUsernameAvailabilityCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("username", username);
        checkUsernameAvailabilityInternal(username, completionHandler);
    }


    public void checkAccountMigratedAsync(@NonNull final String username, @NonNull final CheckAccountMigratedCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("username", username);
        checkAccountMigratedAsyncInternal(username, this, completionHandler);
    }

    @Deprecated
    public void setLockDuration(@NonNull final AuthorizationClientInternal.LockDuration lockDuration) {
        Logger.getInstance().logMethod("LockDuration", lockDuration);
        setLockDurationInternal(lockDuration);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setLockDurationInternal(@NonNull final AuthorizationClientInternal.LockDuration lockDuration) {
        // The switch runs inside the secure-data transaction, so the INFREQUENTLY branch reads the
        // maximum duration at the moment the write runs.
        getSecureDataInternal().transactionAsync(new Function1<SecureDataTransaction, Unit>() {
            @Override
            public Unit invoke(SecureDataTransaction writeTransaction) {
                // TWO_MINUTES, FIFTEEN_MINUTES and ONE_HOUR store their own seconds unchanged.
                switch (lockDuration) {
                    case TWO_MINUTES:
                    case FIFTEEN_MINUTES:
                    case ONE_HOUR:
                        writeTransaction.setFidoLockDurationSeconds(lockDuration.seconds);
                        break;
                    case INFREQUENTLY:
                        // Set to the maximum lock duration for Infrequently
                        writeTransaction.setFidoLockDurationSeconds(getMaxLockDurationMinutes() * 60);
                        break;

                    default:
                        // Any lock duration not listed above is stored as 0 seconds. This differs
                        // from deleteLockDurationInternal, which stores null.
                        writeTransaction.setFidoLockDurationSeconds(0);
                        break;
                }
                return Unit.INSTANCE;
            }
        });

    }

    @Deprecated
    public AuthorizationClientInternal.LockDuration getLockDuration() {
        Logger.getInstance().logMethod();
        return getLockDurationInternal();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public AuthorizationClientInternal.LockDuration getLockDurationInternal() {
        // The stored seconds may come from a session policy rather than from one of the enum's own
        // values. What this returns for such a number therefore depends on how
        // LockDuration.valueOf treats seconds it does not list. A value cleared to null goes
        // through the same valueOf call.
        return AuthorizationClientInternal.LockDuration.valueOf(getSecureDataInternal().getFidoLockDurationSeconds());
    }

    @Deprecated
    public void deleteLockDuration() {
        Logger.getInstance().logMethod();

        deleteLockDurationInternal();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void deleteLockDurationInternal() {
        // The clear goes through the same transactionAsync path that setLockDurationInternal uses
        // for writes.
        getSecureDataInternal().transactionAsync(new Function1<SecureDataTransaction, Unit>() {
            @Override
            public Unit invoke(SecureDataTransaction type) {
                // Null clears the stored duration. This keeps "never set" distinct from the
                // explicit 0 that setLockDurationInternal writes for unlisted durations.
                type.setFidoLockDurationSeconds(null);
                return Unit.INSTANCE;
            }
        });
    }

    @Deprecated
    public int getMaxLockDurationMinutes() {
        Logger.getInstance().logMethod();
        return getMaxLockDurationMinutesInternal();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public int getMaxLockDurationMinutesInternal() {
        // When a session policy is set, its inactivity limit replaces the INFREQUENTLY default.
        // setLockDurationInternal reads this value through getMaxLockDurationMinutes when it
        // stores INFREQUENTLY.
        if (mSessionPolicy != null) {
            return mSessionPolicy.getMaxInactivityDurationMinutes();
        }
        else {
            // Integer division truncates, so a seconds value that is not a whole number of minutes
            // loses its remainder here.
            return AuthorizationClientInternal.LockDuration.INFREQUENTLY.seconds / 60;
        }
    }

    public String getApplicationLockSettingsDisplayName() {
        String displayText;

        // A device-specific label is chosen only when biometric auth is supported. The generic
        // screen-lock text is used otherwise.
        if (BiometricUtils.isBiometricAuthSupported(getContextInternal())) {
            switch (BiometricUtils.getDefaultBiometricType(getContextInternal())) {
                case FINGERPRINT:
                    displayText = getContextInternal().getString(R.string.fingerprint_screen_lock);
                    break;
                case FACE:
                    displayText = getContextInternal().getString(R.string.face_screen_lock);
                    break;
                // Any biometric type other than fingerprint or face falls back to the generic
                // biometric label.
                default:
                    displayText = getContextInternal().getString(R.string.biometric_screen_lock);
                    break;

            }
        }
        else {
            displayText = getContextInternal().getString(R.string.screen_lock_settings);
        }

        Logger.getInstance().logMethod("getApplicationLockSettingsDisplayName", displayText);
        return displayText;
    }

    private void validateScopes(@Nullable final Collection<String> scopes) {
        // Allow a blank scope list to be sent
        if (scopes != null && !scopes.isEmpty()) {
            // A null or empty collection is allowed. Once elements are present, each one must be a
            // non-null, non-empty string.
            for (String scope : scopes) {
                ParamValidator.checkIsNotNullOrEmptyString(scope, "scope");
            }
        }
    }

    /**
     * Locks the application for this installation of the app.
     */
    void lockApplication() {
        // Package-private, so only classes in this package can lock the application through this
        // client.
        super.lockApplicationInternal();
    }

    /**
     * Unlocks the application for this installation of the app.
     */
    void unlockApplication() {
        super.unlockApplicationInternal();
    }

    /**
     * Sets the {@link SecureData} that the {@link AuthorizationClient} will use to manage user credentials and other associated secure information.
     *
     * @param secureData The {@code SecureData} to be used by the {@code AuthorizationClient} to manage user credentials and other associated secure information.
     */
    void setSecureData(@NonNull final SecureData secureData) {
        // Package-private hook to replace the store that later reads and writes of credentials,
        // realm ids and lock duration go to.
        super.setSecureDataInternal(secureData);
    }

    void setConfigurationUtil(@NonNull final ConfigurationUtil configurationUtil) {
        super.setConfigurationUtilInternal(configurationUtil);
    }

    /**
     * Handles callback from URI intent with intu. scheme.  Will hydrate session as appropriate
     * @param uri uri with query parameters including sessionId
     */
    public void handleCallbackFromUriScheme(@NonNull final Uri uri, @NonNull final FragmentActivity activity) {
        Logger.getInstance().logMethod("uri", uri);
        final HashMap<String, String> queryParams = parseUriForSessionRestore(uri);

        // Null means the URI could not be parsed. The query is logged and the method returns
        // without calling rehydrateSessionFromIntuUriScheme, so nothing further reports the
        // failure.
        if (queryParams == null) {
            Logger.getInstance().logError("Could not parse query parameters for intent with intu URI scheme: " + uri.getQuery());
            return;
        }

        rehydrateSessionFromIntuUriScheme(queryParams, activity, this);
    }

    /**
     * Checks whether the authenticated user is in compliance with the target AAL and the given policies and returns the particular policies
     * that are noncompliant.
     *
     * @param targetAAL The target AAL value
     * @param forcedRemediationAccessRequirements  The list of forcedRemediation to check for auth compliance
     * @param completionHandler The callback that will be invoked after the call has completed.
     */
    public void checkAuthComplianceAsync(@Nullable final Integer targetAAL, @Nullable List<String> forcedRemediationAccessRequirements, @NotNull final CheckAuthComplianceCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("targetAAL", targetAAL, "policyNames", forcedRemediationAccessRequirements);
        // The AAL and policy names are passed as given. mTargetAAL set through setTargetAAL is not
        // used by this call.
        AuthorizationClientInternalExtensions.checkAuthComplianceAsyncInternal(this, targetAAL, forcedRemediationAccessRequirements, completionHandler);
    }

    /**
     * Gets the URL and cookie header for use to hydrate a web session using a web view. If a realmId is passed in, the endpoint to retrieve the web session hydration url is different so
     * it can move the user into a particular realm. A user must already be signed in if a realmId is passed in or the call will fail.
     * @param targetUrl The return URL that the web view will be redirected to after hydration.
     * @param realmId   The realm id that the user should be bound to. Will not bind if left null.
     * @param activity  The FragmentActivity to use for displaying the visual elements of the workflow.
     */
    @Deprecated
    public void retrieveWebSessionHydrationUrlAsync(@NonNull final URL targetUrl, @Nullable final String realmId, @NonNull final FragmentActivity activity, @NonNull final RetrieveWebSessionHydrationUrlCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("targetUrl", targetUrl, "realmId", realmId, "parentActivity", activity);
        retrieveWebSessionHydrationUrlAsyncInternal(targetUrl, realmId, activity, completionHandler);
    }

    /**
     * Gets the URL and cookie header for use to hydrate a web session using a web view. If a realmId is passed in, the endpoint to retrieve the web session hydration url is different so
     * it can move the user into a particular realm. A user must already be signed in if a realmId is passed in or the call will fail.
     * @param targetUrl The return URL that the web view will be redirected to after hydration.
     * @param realmId   The realm id that the user should be bound to. Will not bind if left null.
     */
    public void retrieveWebSessionHydrationUrlAsync(@NonNull final URL targetUrl, @Nullable final String realmId, @NonNull final RetrieveWebSessionHydrationUrlCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("targetUrl", targetUrl, "realmId", realmId);
        retrieveWebSessionHydrationUrlAsyncInternal(targetUrl, realmId, completionHandler);
    }

    /**
     * Hydrates the web session.
     *
     * @param targetUrl   The return URL that the WebView will be redirected to after hydration.
     * @param completionHandler The completion handler is used to tell when the load of the url has finished.
     * @param activity    Currently not used.
     */
    @Deprecated
    public void hydrateWebSessionAsync(@NonNull final URL targetUrl, @Nullable final String targetRealmId, @NonNull FragmentActivity activity, @NonNull HydrateWebSessionCompletionHandler completionHandler) {
        // The activity argument is dropped, and the call goes to the overload without it.
        hydrateWebSessionAsync(targetUrl, targetRealmId, completionHandler);
    }

    /**
     * Hydrates the web session.
     * @param targetUrl The return URL that the WebView will be redirected to after hydration.
     * @param targetRealmId The realm id to bind the session to, or null
     * @param completionHandler The completion handler is used to tell when the load of the url has finished.
     */
    public void hydrateWebSessionAsync(@NonNull final URL targetUrl, @Nullable final String targetRealmId, @NonNull HydrateWebSessionCompletionHandler completionHandler) {
        Logger.getInstance().logMethod("targetUrl", targetUrl, "realmId", targetRealmId);
        final TimedMeasurement timedMeasurement = new TimedMeasurement();
        // The measurement starts before the request is issued. The callback below records the time
        // elapsed once hydration completes.
        HydrateWebSessionKt.hydrateWebSessionAsync(getHttpClientInternal(), targetUrl, targetRealmId, completionHandler, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                measureExecutionTime(timedMeasurement, MetricsEventName.WEB_SESSION_HYDRATION_ASYNC_COMPLETED);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Initiates the risk profiling flow.
     *
     * @param completionHandler The callback that will be invoked after the call has completed.
     */
    public void performRiskProfilingAsync(@NotNull final PerformRiskProfilingCompletionHandler completionHandler) {
        Logger.getInstance().logMethod();
        performRiskProfilingAsyncInternal(completionHandler);
	}

    /**
     * Retrieves the Accounts server base URL.
     *
     * @return Accounts server base URL
     */
    @Deprecated
    public URL getAccountsServerBaseURL() {
        try {
            return new URL(getConfigurationUtilInternal().getAccountsServerBaseUrl());
        } catch (MalformedURLException e) {
            // A malformed configured base URL is rethrown unchecked, because this method declares
            // no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     *  Sets a SessionPolicy. It can be used to set max inactivity duration minutes
     * @param sessionPolicy SessionPolicy object
     */
    public void setSessionPolicy(@NonNull SessionPolicy sessionPolicy) {
        Logger.getInstance().logMethod("sessionPolicy", sessionPolicy);
        mSessionPolicy = sessionPolicy;
    }

    /**
     *  returns the set SessionPolicy.
     * @return sessionPolicy or null if it's not set
     */
    public SessionPolicy getSessionPolicy() {
        return mSessionPolicy;
    }

    /**
     * Finds merge candidates for a fragmented identity
     *
     * @param completionHandler completion handler to execute
     */
    public void retrieveMergeCandidatesAsync(final RetrieveMergeCandidatesCompletionHandler completionHandler) {
        Logger.getInstance().logMethod();
        retrieveMergeCandidatesAsyncInternal(completionHandler);
    }

    /**
     * Transfers the session of the target authorization client to this authorization client.
     */
    public void transferSessionFrom(@NonNull final AuthorizationClient targetAuthorizationClient, @NonNull final SessionTransferCompletionHandler completionHandler) {
        Logger.getInstance().logMethod();
        // This client appears both as the receiver and as the destination argument.
        // targetAuthorizationClient is the session source.
        transferSessionFromInternal(targetAuthorizationClient, this, completionHandler);
    }

    public boolean isWindowManagerFlagSecure() {
        return mWindowManagerFlagSecure;
    }

    /**
     * Sets an {@link AuthorizationClientConfiguration} object which can be used to optionally configure the AuthorizationClient.
     * @param authorizationClientConfiguration config object
     */
    public void setAuthorizationClientConfiguration(AuthorizationClientConfiguration authorizationClientConfiguration) {
        this.authorizationClientConfiguration = authorizationClientConfiguration;
    }

    /**
     * Gets the {@link AuthorizationClientConfiguration} object
     * @return AuthorizationClientConfiguration
     */
    public AuthorizationClientConfiguration getAuthorizationClientConfiguration() {
        return this.authorizationClientConfiguration;
    }

    /**
     * Initializes the library's unique identifier and flight recorder.
     * @param applicationContext application context
     */
    public static void initializeLibrary(@NonNull final Context applicationContext) {
        // The application context is used, so the unique identifier and flight recorder do not
        // keep a reference to an Activity passed in by the caller.
        Context libraryContext = applicationContext.getApplicationContext();
        UniqueIdentifier.INSTANCE.initializeUniqueIdentifier(libraryContext);
        FlightRecorder.INSTANCE.init(libraryContext);
    }

    /**
     * Call to retrieve a Partner Sign In URL for a given partner.
     * This partner sign in URL is presented to the user to perform the partner sign in flow.
     * The partner sign In response URL from the partner is consumed via the [signInWithPartnerSignInResponseUrlAsync] method.
     *
     * @param partnerId Partner Id of the partner
     * @param completionHandler CompletionHandler for the callback
     */
    public void retrievePartnerSignInUrlAsync(@NonNull String partnerId, @NonNull RetrievePartnerSignInUrlCompletionHandler completionHandler) {
        // An empty map means the partner gets no additional parameters.
        this.retrievePartnerSignInUrlAsync(partnerId, new HashMap<>(), completionHandler);
    }

    /**
     * Call to retrieve a Partner Sign In URL for a given partner.
     * This partner sign in URL is presented to the user to perform the partner sign in flow.
     * The partner sign In response URL from the partner is consumed via the [signInWithPartnerSignInResponseUrlAsync] method.
     *
     * @param partnerId Partner Id of the partner
     * @param partnerAdditionalParams Additional params for the partner
     * @param completionHandler CompletionHandler for the callback
     */
    public void retrievePartnerSignInUrlAsync(@NonNull String partnerId, @NonNull Map<String, String> partnerAdditionalParams, @NonNull RetrievePartnerSignInUrlCompletionHandler completionHandler) {
        RetrievePartnerSignInUrlKt.retrievePartnerSignInUrlAsyncInternal(this, partnerId, partnerAdditionalParams, completionHandler);
    }

    /**
     * Signs in using the response URL returned by the partner sign in flow.
     *
     * @param partnerSignInResponseUrl Response returned by the partner
     * @param completionHandler CompletionHandler for the callback
     */
    public void signInWithPartnerSignInResponseUrlAsync(@NonNull String partnerSignInResponseUrl, @NonNull SignInWithPartnerSignInResponseUrlCompletionHandler completionHandler) {
        SignInWithPartnerSignInResponseUrlKt.signInWithPartnerSignInResponseUrlAsyncInternal(this, partnerSignInResponseUrl, completionHandler);
    }

    private void setPushToken(String token){
        Logger.getInstance().logMethod("FCM Registration Token", token);
        // The key names "AUTH_CLIENT_PREFERENCES" and "pushToken" must stay the same wherever the
        // token is read back.
        SharedPreferences sp = getContext().getSharedPreferences("AUTH_CLIENT_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pushToken", token);
        // commit writes synchronously on the calling thread. Its boolean result is not checked.
        editor.commit();
    }

    private boolean handleAuthRemoteMessage(Map<String, String> data){
        return ProcessNotificationKt.handleAuthRemoteMessageInternal(this, data);
    }



}
