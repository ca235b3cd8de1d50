/*
 * Collects a new password, sets it through an UpdatePasswordTransaction sent to the access server,
 * then exchanges the authorization code from that answer for tokens and reports the challenge
 * passed. onViewCreated only wires the button. updatePassword runs the network steps on the IO
 * dispatcher and comes back to the lifecycle scope to notify or to show an error.
 */
package com.intuit.spc.authorization.ui.challenge.updatepassword

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.UpdatePasswordFlow
import com.intuit.spc.authorization.handshake.internal.transactions.updatepassword.UpdatePasswordTransaction
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import java.net.URL

/**
 * Asks for a new password when the identity server wants it changed, sets it
 * (v2/oauth2codes/reset_password through [UpdatePasswordTransaction]) and trades the code it gives
 * for the user's tokens; a refused password shows the server's message.
 */
class UpdatePasswordChallengeFragment : BaseChallengeFragment<UpdatePasswordChallengeFragment.Config>() {

    /**
     * titleOverride, when non-null, replaces the layout's title. updatePasswordFlow picks the flow
     * name sent with the request.
     */
    @Parcelize
    data class Config(
        val updatePasswordFlow: UpdatePasswordFlow,
        val currentPassword: String?,
        val username: String?,
        val isUsernameReset: Boolean,
        val titleOverride: String?,
        val subtitleOverride: String?
    ) : Parcelable

    companion object {
        /**
         * onViewCreated and updatePassword read fragmentConfig, so it is set before the fragment
         * is shown.
         */
        fun newInstance(config: Config) = UpdatePasswordChallengeFragment().apply { fragmentConfig = config }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_update_password_challenge, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null override keeps the title from the layout.
        fragmentConfig.titleOverride?.let { view.findViewById<TextView>(R.id.update_password_title).text = it }
        view.findViewById<Button>(R.id.update_password_button).setOnClickListener {
            val password = view.findViewById<EditText>(R.id.update_password_new_password).text.toString()
            // An empty password is ignored without any message.
            if (password.isNotEmpty()) updatePassword(password)
        }
    }

    /**
     * Runs in the view lifecycle scope, so a destroyed view cancels the update.
     */
    private fun updatePassword(password: String) = viewLifecycleOwner.lifecycleScope.launch {
        val message = requireView().findViewById<TextView>(R.id.update_password_message)
        try {
            withContext(Dispatchers.IO) {
                val httpClient = authorizationClient.httpClientInternal
                val transaction = UpdatePasswordTransaction(authorizationClient, "", null)
                transaction.setAccessToken(authorizationClient.secureDataInternal.accessToken)
                transaction.setPassword(password)
                // Only SIGN_IN sends "sign-in"; every other flow sends "step-up".
                transaction.setFlow(if (fragmentConfig.updatePasswordFlow == UpdatePasswordFlow.SIGN_IN) "sign-in" else "step-up")
                transaction.scopes = authorizationClient.scopes
                val accessServerUrl = URL(httpClient.baseUrl(authorizationClient.configurationUtilInternal.getAccessServerBaseUrl()))
                val request = transaction.generateRequest(accessServerUrl)
                // A sign-in waiting on this challenge is named by its auth context id, as the access server's other calls name it.
                val contextId = httpClient.authProvider.getAuthContextId()
                // The context id header is added only when one exists; otherwise the transaction's
                // own headers go out unchanged.
                val headers = if (contextId == null) request.headers else request.headers + ("intuit_auth_context_id" to contextId)
                // The answer must be handled here first, because the authCode read two lines down
                // comes from it.
                transaction.handleResponse(httpClient.sendHttpRequest(HttpClient.Request(request.name, request.url, request.method, headers, request.body)))
                // The context id is cleared once the password is set, so later calls stop naming
                // the finished sign-in.
                httpClient.authProvider.setAuthContextId(null)
                // The code from the password step is exchanged for access and refresh tokens,
                // which are then stored.
                authorizationClient.storeAccessAndRefreshTokensInternal(httpClient.requestAccessTokenWithAuthorizationCode(transaction.authCode), false)
            }
            // Reached only after every step inside withContext has succeeded; this runs back on
            // the lifecycle scope.
            notifyChallengePassed(AuthChallenge.PASSWORD_RESET)
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not shown as an error message.
            throw e
        } catch (e: Exception) {
            // Any failure, whether from the password call or the token exchange, shows its message
            // or a generic one.
            message.text = e.message ?: getString(R.string.unexpected_error_try_again)
            message.visibility = View.VISIBLE
        }
    }
}
