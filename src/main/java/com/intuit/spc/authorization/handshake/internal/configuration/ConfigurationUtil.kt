/*
 * Maps an identity environment to the server and page URLs that sign-in uses, and builds the URLs
 * that carry query parameters for help pages, partner sign-in and account recovery. Each
 * per-environment URL is chosen once, at construction, by a when over identityEnvironment, so most
 * getters return fixed strings. The builder methods add the caller's offering, client, scope and
 * state values, a redirect URI derived from assetId, and the default locale, which is read on
 * every call. Only the captcha page and the partner sign-in page pass through pointed, so a system
 * property can send those two to another server. The companion holds constants and the country and
 * locale lists for SMS and voice.
 */
package com.intuit.spc.authorization.handshake.internal.configuration

import android.content.Context
import android.net.Uri
import com.intuit.iip.common.getFormattedLocale
import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.migration.MigrationContext
import java.util.Locale

/**
 * An instance holds one environment's URLs for its whole life, because identityEnvironment and
 * assetId are fixed at construction. A different environment needs a new instance. assetId may be
 * null; the two redirect-URI builders below treat that case differently.
 */
class ConfigurationUtil(
    val context: Context,
    val identityEnvironment: IdentityEnvironment,
    val assetId: String?
) {

    /**
     * Custom scheme for app redirects. With assetId "123" it is "intu123", and getPartnerSignInUrl
     * appends REDIRECT_URL_SUFFIX to it to form redirect_uri.
     */
    private val redirectUrlScheme = "intu" + assetId

    /**
     * None of the when tables over identityEnvironment in this class has an else branch, so each
     * must list every enum value. Adding an environment stops compilation until every table is
     * extended. In this table QA and E2E share one authorization server.
     */
    private val authorizationServerBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA,
        IdentityEnvironment.E2E,
        -> "https://oauth-e2e.platform.authvendor.example/"
        IdentityEnvironment.E2ETAX -> "https://oauth-tax-e2e.platform.authvendor.example/"
        IdentityEnvironment.PERF -> "https://oauth-prf.platform.authvendor.example/"
        IdentityEnvironment.PERFTAX -> "https://oauth-tax-prf.platform.authvendor.example/"
        IdentityEnvironment.PROD -> "https://oauth.platform.authvendor.example/"
        IdentityEnvironment.PRODTAX -> "https://oauth-tax.platform.authvendor.example/"
    }

    private val accessServerBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://access-qal.platform.authvendor.example/"
        IdentityEnvironment.E2E -> "https://access-e2e.platform.authvendor.example/"
        IdentityEnvironment.E2ETAX -> "https://access-tax-e2e.platform.authvendor.example/"
        IdentityEnvironment.PERF -> "https://access-prf.platform.authvendor.example/"
        IdentityEnvironment.PERFTAX -> "https://access-tax-prf.platform.authvendor.example/"
        IdentityEnvironment.PROD -> "https://access.platform.authvendor.example/"
        IdentityEnvironment.PRODTAX -> "https://access-tax.platform.authvendor.example/"
    }

    private val accountsServerBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://accounts-qal.platform.authvendor-internal.example/"
        IdentityEnvironment.E2E -> "https://accounts-e2e.platform.authvendor.example/"
        IdentityEnvironment.E2ETAX -> "https://accounts-tax-e2e.platform.authvendor.example/"
        IdentityEnvironment.PERF -> "https://accounts-prf.platform.authvendor.example/"
        IdentityEnvironment.PERFTAX -> "https://accounts-tax-prf.platform.authvendor.example/"
        IdentityEnvironment.PROD -> "https://accounts.platform.authvendor.example/"
        IdentityEnvironment.PRODTAX -> "https://accounts-tax.platform.authvendor.example/"
    }

    private val iuxServerBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://accounts-qal.authvendor-internal.example/"
        IdentityEnvironment.E2E -> "https://accounts-e2e.authvendor.example/"
        IdentityEnvironment.E2ETAX -> "https://accounts-tax-e2e.authvendor.example/"
        IdentityEnvironment.PERF -> "https://accounts-prf.authvendor.example/"
        IdentityEnvironment.PERFTAX -> "https://accounts-tax-prf.authvendor.example/"
        IdentityEnvironment.PROD -> "https://accounts.authvendor.example/"
        IdentityEnvironment.PRODTAX -> "https://accounts-tax.authvendor.example/"
    }

    private val accountInfoUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://accounts-qal.authvendor.example/app/account-manager"
        IdentityEnvironment.E2E -> "https://accounts-e2e.authvendor.example/app/account-manager"
        IdentityEnvironment.E2ETAX -> "https://accounts-tax-e2e.authvendor.example/app/account-manager"
        IdentityEnvironment.PERF -> "https://accounts-prf.platform.authvendor.example/app/account-manager"
        IdentityEnvironment.PERFTAX -> "https://accounts-tax-prf.platform.authvendor.example/app/account-manager"
        IdentityEnvironment.PROD -> "https://accounts.authvendor.example/app/account-manager"
        IdentityEnvironment.PRODTAX -> "https://accounts-tax.authvendor.example/app/account-manager"
    }

    /**
     * This constant, the learn-more link and the privacy statement are the same for every
     * environment, unlike the fields around them.
     */
    private val redirectUrl = REDIRECT_URL

    private val signInLearnMoreLink = SIGN_IN_LEARN_MORE_URL

    private val privacyStatementUrl = PRIVACY_STATEMENT_URL

    private val licenseAgreementUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://accounts-qal.authvendor.example/terms-of-service"
        IdentityEnvironment.E2E -> "https://accounts-e2e.authvendor.example/terms-of-service"
        IdentityEnvironment.E2ETAX -> "https://accounts-tax-e2e.authvendor.example/terms-of-service"
        IdentityEnvironment.PERF -> "https://accounts-prf.authvendor.example/terms-of-service"
        IdentityEnvironment.PERFTAX -> "https://accounts-tax-prf.authvendor.example/terms-of-service"
        IdentityEnvironment.PROD -> "https://accounts.authvendor.example/terms-of-service"
        IdentityEnvironment.PRODTAX -> "https://accounts-tax.authvendor.example/terms-of-service"
    }

    private val signInCaptchaUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://accounts-qal.authvendor.example/recaptcha-native.html"
        IdentityEnvironment.E2E -> "https://accounts-e2e.authvendor.example/recaptcha-native.html"
        IdentityEnvironment.E2ETAX -> "https://accounts-tax-e2e.authvendor.example/recaptcha-native.html"
        IdentityEnvironment.PERF -> "https://accounts-prf.authvendor.example/recaptcha-native.html"
        IdentityEnvironment.PERFTAX -> "https://accounts-tax-prf.authvendor.example/recaptcha-native.html"
        IdentityEnvironment.PROD -> "https://accounts.authvendor.example/recaptcha-native.html"
        IdentityEnvironment.PRODTAX -> "https://accounts-tax.authvendor.example/recaptcha-native.html"
    }

    /**
     * This value does not change with the environment. getAccountRecoveryUrl sends it as
     * x_rss_adapter_id, and only when it also sends a risk-profiling session id.
     */
    private val riskProfilingAdapterId = THREAT_METRIX_PROFILING_SESSION_ID_PREFIX

    /**
     * Remote logging groups environments in pairs: each tax environment shares its base
     * environment's server, while QA has a server of its own.
     */
    private val remoteLoggingServerBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://logging-qal.api.authvendor.example/"
        IdentityEnvironment.E2E,
        IdentityEnvironment.E2ETAX,
        -> "https://logging-e2e.api.authvendor.example/"
        IdentityEnvironment.PERF,
        IdentityEnvironment.PERFTAX,
        -> "https://logging-prf.api.authvendor.example/"
        IdentityEnvironment.PROD,
        IdentityEnvironment.PRODTAX,
        -> "https://logging.api.authvendor.example/"
    }

    /**
     * Only two configuration servers are used: PROD and PRODTAX share one, and every other
     * environment uses the other.
     */
    private val configurationServerBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA,
        IdentityEnvironment.E2E,
        IdentityEnvironment.E2ETAX,
        IdentityEnvironment.PERF,
        IdentityEnvironment.PERFTAX,
        -> "https://authclient-e2e.config-cdn.a.authvendor.example/"
        IdentityEnvironment.PROD,
        IdentityEnvironment.PRODTAX,
        -> "https://authclient.config-cdn.a.authvendor.example/"
    }

    private val accountRecoveryBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://accounts-qal.authvendor.example/account-recovery-oauth.html"
        IdentityEnvironment.E2E -> "https://accounts-e2e.authvendor.example/account-recovery-oauth.html"
        IdentityEnvironment.E2ETAX -> "https://accounts-tax-e2e.authvendor.example/account-recovery-oauth.html"
        IdentityEnvironment.PERF -> "https://accounts-prf.authvendor.example/account-recovery-oauth.html"
        IdentityEnvironment.PERFTAX -> "https://accounts-tax-prf.authvendor.example/account-recovery-oauth.html"
        IdentityEnvironment.PROD -> "https://accounts.authvendor.example/account-recovery-oauth.html"
        IdentityEnvironment.PRODTAX -> "https://accounts-tax.authvendor.example/account-recovery-oauth.html"
    }

    private val partnerSignInBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://accounts-qal.authvendor.example/plain-oauth-signin.html"
        IdentityEnvironment.E2E -> "https://accounts-e2e.authvendor.example/plain-oauth-signin.html"
        IdentityEnvironment.E2ETAX -> "https://accounts-tax-e2e.authvendor.example/plain-oauth-signin.html"
        IdentityEnvironment.PERF -> "https://accounts-prf.authvendor.example/plain-oauth-signin.html"
        IdentityEnvironment.PERFTAX -> "https://accounts-tax-prf.authvendor.example/plain-oauth-signin.html"
        IdentityEnvironment.PROD -> "https://accounts.authvendor.example/plain-oauth-signin.html"
        IdentityEnvironment.PRODTAX -> "https://accounts-tax.authvendor.example/plain-oauth-signin.html"
    }

    private val credentialsServerBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://identity-authn-credential-qal.api.authvendor.example/"
        IdentityEnvironment.E2E -> "https://identity-authn-credential-e2e.api.authvendor.example/"
        IdentityEnvironment.E2ETAX -> "https://identity-authn-credential-tax-e2e.api.authvendor.example/"
        IdentityEnvironment.PERF -> "https://identity-authn-credential-prf.api.authvendor.example/"
        IdentityEnvironment.PERFTAX -> "https://identity-authn-credential-tax-prf.api.authvendor.example/"
        IdentityEnvironment.PROD -> "https://identity-authn-credential.api.authvendor.example/"
        IdentityEnvironment.PRODTAX -> "https://identity-authn-credential-tax.api.authvendor.example/"
    }

    private val remoteSignInServerBaseUrl = when (identityEnvironment) {
        IdentityEnvironment.QA -> "https://factors-service-qal.api.authvendor.example/"
        IdentityEnvironment.E2E -> "https://factors-service-e2e.api.authvendor.example/"
        IdentityEnvironment.E2ETAX -> "https://factors-service-tax-e2e.api.authvendor.example/"
        IdentityEnvironment.PERF -> "https://factors-service-prf.api.authvendor.example/"
        IdentityEnvironment.PERFTAX -> "https://factors-service-tax-prf.api.authvendor.example/"
        IdentityEnvironment.PROD -> "https://factors-service.api.authvendor.example/"
        IdentityEnvironment.PRODTAX -> "https://factors-service-tax.api.authvendor.example/"
    }

    /**
     * This follows the same prod/non-prod split as the configuration server. PROD and PRODTAX get
     * the prod organisation id, and all other environments get the non-prod one.
     */
    private val threatMetrixOrganizationId = when (identityEnvironment) {
        IdentityEnvironment.QA,
        IdentityEnvironment.E2E,
        IdentityEnvironment.E2ETAX,
        IdentityEnvironment.PERF,
        IdentityEnvironment.PERFTAX,
        -> THREAT_METRIX_ORGANISATION_ID_NON_PROD
        IdentityEnvironment.PROD,
        IdentityEnvironment.PRODTAX,
        -> THREAT_METRIX_ORGANISATION_ID_PROD
    }

    /**
     * These getters return the values chosen at construction unchanged. getSignInCaptchaUrl is the
     * exception: it goes through pointed, so it reads the system property on every call.
     */
    fun getThreatMetrixOrganizationId() = threatMetrixOrganizationId

    fun getCredentialsServerBaseUrl() = credentialsServerBaseUrl

    fun getRemoteSignInServerBaseUrl() = remoteSignInServerBaseUrl

    fun getRedirectUrlScheme() = redirectUrlScheme

    /**
     * When the server-URL property is set, pointed trims one or more trailing slashes from it and
     * appends only the page's path. A property "X/" therefore yields "X/recaptcha-native.html",
     * and the page's own host is dropped.
     */
    fun getSignInCaptchaUrl() = pointed(signInCaptchaUrl)

    fun getRiskProfilingAdapterId() = riskProfilingAdapterId

    fun getLicenseAgreementUrl() = licenseAgreementUrl

    fun getAccountsServerBaseUrl() = accountsServerBaseUrl

    fun getAccessServerBaseUrl() = accessServerBaseUrl

    fun getIuxServerBaseUrl() = iuxServerBaseUrl

    fun getAuthorizationServerBaseUrl() = authorizationServerBaseUrl

    fun getRemoteLoggingServerBaseUrl() = remoteLoggingServerBaseUrl

    fun getConfigurationServerBaseUrl() = configurationServerBaseUrl

    fun getPrivacyStatementUrl() = privacyStatementUrl

    fun getSignInLearnMoreLink() = signInLearnMoreLink

    /**
     * The three tax environments get one fixed help page, and offeringId is ignored for them.
     * Every other environment falls through to getSignInHelpUrl, which adds the offering and
     * locale. This when has an else, so a new environment lands in the non-tax branch without a
     * compile error.
     */
    fun getIDPHelpUrl(offeringId: String): String {
        return when (identityEnvironment) {
            IdentityEnvironment.PERFTAX,
            IdentityEnvironment.E2ETAX,
            IdentityEnvironment.PRODTAX,
            -> IDP_HELP_URL_TAX
            else -> getSignInHelpUrl(offeringId)
        }
    }

    /**
     * Picks the sign-in help page for the environment and hands it to configureHelpLink, which
     * adds the offering and locale query.
     */
    fun getSignInHelpUrl(offeringId: String): String {
        val helpLink = when (identityEnvironment) {
            IdentityEnvironment.QA -> "https://accounts-qal.authvendor.example/redirect-sign-in-help.html"
            IdentityEnvironment.E2E -> "https://accounts-e2e.authvendor.example/redirect-sign-in-help.html"
            IdentityEnvironment.E2ETAX -> "https://accounts-tax-e2e.authvendor.example/redirect-sign-in-help.html"
            IdentityEnvironment.PERF -> "https://accounts-prf.authvendor.example/redirect-sign-in-help.html"
            IdentityEnvironment.PERFTAX -> "https://accounts-tax-prf.authvendor.example/redirect-sign-in-help.html"
            IdentityEnvironment.PROD -> "https://accounts.authvendor.example/redirect-sign-in-help.html"
            IdentityEnvironment.PRODTAX -> "https://accounts-tax.authvendor.example/redirect-sign-in-help.html"
        }
        return configureHelpLink(helpLink, offeringId)
    }

    /**
     * The same fixed page is used for every environment; only the offering and locale vary between
     * calls.
     */
    fun getInactiveAccountHelpLink(offeringId: String): String {
        return configureHelpLink(INACTIVE_ACCOUNT_HELP_URL, offeringId)
    }

    /**
     * Builds the query by string concatenation, so values are inserted as given rather than
     * percent-encoded. For offeringId "abc" the result is the page followed by
     * "?offering_id=abc&locale=" and the formatted default locale.
     */
    private fun configureHelpLink(helpLinkUrl: String, offeringId: String): String {
        var redirectUrl = helpLinkUrl
        redirectUrl = appendOfferingAsFirstParam(redirectUrl, offeringId)
        val locale = Locale.getDefault()
        // Locale.getDefault() is read on each call, so a change to the default locale shows up in
        // the next link built.
        redirectUrl = redirectUrl + "&locale=" + locale.getFormattedLocale()
        return redirectUrl
    }

    /**
     * Starts the query with "?", so the base URL must not already contain a query.
     * configureHelpLink relies on this ordering when it adds the locale with "&".
     */
    private fun appendOfferingAsFirstParam(redirectUrl: String, offeringId: String?): String {
        return "$redirectUrl?offering_id=$offeringId"
    }

    /**
     * Uses a fixed partner id and passes every other argument through unchanged, with no extra
     * parameters.
     */
    fun getGoogleSignInUrl(offeringId: String, clientId: String, scopes: Collection<String>?, stateToken: String): String {
        return this.getPartnerSignInUrl("google", offeringId, clientId, scopes, stateToken)
    }

    fun getIntuitWorkforceSignInUrl(offeringId: String, clientId: String, scopes: Collection<String>?, stateToken: String): String {
        return this.getPartnerSignInUrl("eiam_hire", offeringId, clientId, scopes, stateToken)
    }

    /**
     * Builds the partner sign-in page URL with Uri.Builder, which percent-encodes each key and
     * value. Parameters appear in a fixed order: response_type, partner_uid, client_id, optional
     * scope, state, redirect_uri, offering_id, locale, then extraParameters.
     */
    fun getPartnerSignInUrl(
        partnerId: String,
        offeringId: String,
        clientId: String,
        scopes: Collection<String>?,
        stateToken: String,
        extraParameters: Map<String, String> = emptyMap(),
    ): String {
        // buildUpon keeps the base page's path, and the host may come from the server-URL property
        // through pointed. The query parameters below are added after that.
        val uriBuilder = Uri.parse(pointed(partnerSignInBaseUrl)).buildUpon()

        uriBuilder.appendQueryParameter("response_type", RESPONSE_TYPE_CODE)
        uriBuilder.appendQueryParameter("partner_uid", partnerId)
        uriBuilder.appendQueryParameter("client_id", clientId)
        // A null scopes leaves scope out entirely. An empty collection still adds "scope=" with an
        // empty value. Several scopes are joined with single spaces, so ["a","b"] is sent encoded
        // as "a b".
        scopes?.also { uriBuilder.appendQueryParameter("scope", it.joinToString(" ")) }
        uriBuilder.appendQueryParameter("state", stateToken)
        // The redirect URI uses the app scheme built from assetId, for example "intu123" followed
        // by the suffix. getAccountRecoveryUrl handles a null or empty assetId separately.
        uriBuilder.appendQueryParameter("redirect_uri", redirectUrlScheme + REDIRECT_URL_SUFFIX)

        uriBuilder.appendQueryParameter("offering_id", offeringId)
        val locale = Locale.getDefault()
        uriBuilder.appendQueryParameter("locale", locale.getFormattedLocale())

        // Extra parameters are appended after the fixed ones, and appendQueryParameter adds
        // entries rather than replacing them. An extra key such as "state" therefore appears twice
        // in the URL.
        for (param in extraParameters) {
            uriBuilder.appendQueryParameter(param.key, param.value)
        }

        return uriBuilder.build().toString()
    }

    /**
     * Returns the same constant for every environment and assetId; it does not depend on
     * redirectUrlScheme.
     */
    fun getRedirectUrl() = redirectUrl

    /** A page of the identity servers, on the server that [HttpClient.SERVER_URL_PROPERTY] points them all at, if it is set. */
    private fun pointed(pageUrl: String): String =
        System.getProperty(HttpClient.SERVER_URL_PROPERTY)?.let { it.trimEnd('/') + Uri.parse(pageUrl).path } ?: pageUrl

    /**
     * Each constant carries a numeric field id, read through fieldId. The ids are taken as given
     * and are not contiguous, so they cannot be derived from ordinal.
     */
    enum class QuickBaseReportsTableFieldIds(val fieldId: Int) {
        MESSAGE(fieldId = 6),
        USERNAME(fieldId = 7),
        USER_ID_PSEUDONYM(fieldId = 8),
        SYSTEM_VERSION(fieldId = 9),
        LIBRARY_MARKETING_VERSION(fieldId = 10),
        LIBRARY_BUILD_VERSION(fieldId = 11),
        HARDWARE_MODEL_IDENTIFIER(fieldId = 13),
        LATEST_FIDO_LOG(fieldId = 17),
        FIDO_ONE_LOG(fieldId = 18),
        FIDO_TWO_LOG(fieldId = 19),
        FIDO_THREE_LOG(fieldId = 20),
        AUTH_CLIENT_LOG(fieldId = 21),
        APP_MARKETING_VERSION(fieldId = 22),
        APP_BUILD_VERSION(fieldId = 23),
        APP_NAME(fieldId = 24),
        IDENTITY_ENVIRONMENT(fieldId = 25),
        PLATFORM(fieldId = 27),
    }

    /**
     * Builds the account-recovery page URL. Only offering_id is always present; each other
     * parameter is added only when its value is non-null and non-empty, or when its flag is true.
     * The OAuth parameters are sent only when clientId is given, and the risk-profiling pair only
     * when both clientId and riskProfilingSessionId are given.
     */
    fun getAccountRecoveryUrl(
        offeringId: String,
        userId: String?,
        migrationContext: MigrationContext?,
        namespaceId: String?,
        clientId: String?,
        riskProfilingSessionId: String?,
        scope: String?,
        state: String?,
        skipStartScreen: Boolean,
        startWithPii: Boolean,
        identifierFirst: Boolean,
        flowIdentifier: String?,
    ): String {
        // The URL is rebuilt from the base's scheme, authority and path alone, so any query or
        // fragment on the base would be dropped. Unlike partner sign-in, this page does not go
        // through pointed.
        val baseUri = Uri.parse(accountRecoveryBaseUrl)
        val uriBuilder = Uri.Builder()

        uriBuilder.scheme(baseUri.scheme)
        uriBuilder.authority(baseUri.authority)
        uriBuilder.path(baseUri.path)

        uriBuilder.appendQueryParameter("offering_id", offeringId)

        // An empty flowIdentifier is treated like null, and flow_id is left out.
        flowIdentifier?.takeIf { it.isNotEmpty() }?.also {
            uriBuilder.appendQueryParameter("flow_id", it)
        }

        // A true flag adds its parameter with the value "true". A false flag adds nothing, rather
        // than "false".
        if (skipStartScreen) {
            uriBuilder.appendQueryParameter("skip_arstart", "true")
        }

        if (startWithPii) {
            uriBuilder.appendQueryParameter("iux_start_with_pii", "true")
        }

        if (identifierFirst) {
            uriBuilder.appendQueryParameter("iux_identifier_first", "true")
        }

        // validString treats null and "" alike, so an empty namespaceId or userId is omitted
        // rather than sent with an empty value.
        if (validString(namespaceId)) {
            uriBuilder.appendQueryParameter("namespace_id", namespaceId)
        }

        if (validString(userId)) {
            uriBuilder.appendQueryParameter("username", userId)
        }

        // A null migrationContext adds nothing. Otherwise each acquisition field is checked on its
        // own, so either one may appear without the other.
        migrationContext?.also {
            if (validString(it.acquisitionId)) {
                uriBuilder.appendQueryParameter("iux_acquisition_id", it.acquisitionId)
            }
            if (validString(it.acquisitionNamespace)) {
                uriBuilder.appendQueryParameter("iux_acquisition_namespace", it.acquisitionNamespace)
            }
        }

        // Without a clientId, none of response_type, client_id, scope, state, redirect_uri or the
        // risk parameters is added, even if scope, state or a session id is supplied.
        if (validString(clientId)) {
            uriBuilder.appendQueryParameter("response_type", RESPONSE_TYPE_CODE)
            uriBuilder.appendQueryParameter("client_id", clientId)

            if (validString(scope)) {
                uriBuilder.appendQueryParameter("scope", scope)
            }
            if (validString(state)) {
                uriBuilder.appendQueryParameter("state", state)
            }
            // With assetId "123" the value is "intu123" followed by REDIRECT_URL_SUFFIX. With a
            // null or empty assetId the scheme is "https", giving the same host and path under
            // https.
            uriBuilder.appendQueryParameter(
                "redirect_uri",
                (if (assetId.isNullOrEmpty()) "https" else REDIRECT_URL_PREFIX + assetId) + REDIRECT_URL_SUFFIX,
            )

            // The adapter id is a fixed constant, so it is sent only alongside a non-empty session
            // id and never on its own.
            if (validString(riskProfilingSessionId)) {
                uriBuilder.appendQueryParameter("x_rss_adapter_id", riskProfilingAdapterId)
                uriBuilder.appendQueryParameter("x_rss_session_id", riskProfilingSessionId)
            }
        }

        return uriBuilder.build().toString()
    }

    /**
     * Only null and "" count as invalid; a whitespace-only string passes and is sent.
     */
    private fun validString(str: String?) = !str.isNullOrEmpty()

    /**
     * The constants here are private except QUICK_BASE_REPORTS_TABLE_ID, which code outside the
     * class can read. The list functions build a new list on each call.
     */
    companion object {
        private const val REDIRECT_URL_PREFIX = "intu"
        private const val REDIRECT_URL_SUFFIX = "://oauth2.authvendor.example/nativeredirect/v1"
        private const val SIGN_IN_LEARN_MORE_URL = "https://accounts-help.lc.authvendor.example/questions/1935253"
        private const val IDP_HELP_URL_TAX = "https://support.taxproduct.authvendor.example/redirect/eidproof"
        private const val INACTIVE_ACCOUNT_HELP_URL =
            "https://accounts-help.lc.authvendor.example/questions/1617735-your-account-has-been-deactivated-error"
        private const val REDIRECT_URL = "https://oauth2.authvendor.example/nativeredirect/v1"
        private const val PRIVACY_STATEMENT_URL = "https://www.authvendor.example/privacy/statement/"
        private const val RESPONSE_TYPE_CODE = "code"
        private const val THREAT_METRIX_ORGANISATION_ID_PROD = "YOUR_THREAT_METRIX_ORG_ID_PROD"
        private const val THREAT_METRIX_ORGANISATION_ID_NON_PROD = "YOUR_THREAT_METRIX_ORG_ID_NON_PROD"
        private const val THREAT_METRIX_PROFILING_SESSION_ID_PREFIX = "YOUR_RISK_PROFILING_ADAPTER_ID"
        const val QUICK_BASE_REPORTS_TABLE_ID = "YOUR_QUICK_BASE_TABLE_ID"

        // Country codes are returned in the order written, not sorted. Callers that need a
        // membership test should not rely on their position.
        fun getSupportedCountriesForSmsMessaging() = listOf("AU", "BR", "CA", "CR", "FR", "GB", "HK", "IN", "MY", "MX", "PH", "SA", "SG", "US", "AE", "ZA", "AS", "AI", "AG", "BS", "BB", "BM", "VG", "KY", "DM", "DO", "GD", "GU", "JM", "MS", "MP", "PR", "SX", "KN", "LC", "VC", "TT", "TC", "VI")

        // Every country in this list also appears in the SMS list, so voice calling is offered
        // only where SMS is too.
        fun getSupportedCountriesForVoiceCalling() = listOf("AU", "BR", "CA", "FR", "GB", "HK", "IN", "SG", "US", "ZA")

        // Locales use a language-REGION form with a hyphen. Each region part (AU, CA, GB, HK, IN,
        // SG, US, ZA, FR, BR) is in the voice-calling country list.
        fun getSupportedLocalesForVoiceCalling() = listOf("en-AU", "en-CA", "en-GB", "en-HK", "en-IN", "en-SG", "en-US", "en-ZA", "fr-CA", "fr-FR", "pt-BR")
    }

    /**
     * Returns the account-manager page chosen at construction; it takes no offering or locale
     * parameters, unlike the help links.
     */
    fun getAccountInfoUrl() = accountInfoUrl
}
