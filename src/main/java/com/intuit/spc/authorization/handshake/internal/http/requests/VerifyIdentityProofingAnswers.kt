/*
 * Submits a user's answers to identity-proofing questions through the accounts service and, once
 * they are accepted, exchanges the returned authorization code for tokens. The request carries the
 * encrypted session id, an OAuth2 code request built from the auth provider's client id and
 * scopes, and the answers reshaped by transformQuestionSet. A response header decides whether the
 * stored tokens and the returned result are marked as requiring evaluation. Service errors are
 * rethrown with a user-facing message chosen by error type.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService.Choice
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService.ChoicesWrapper
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService.QuestionAndAnswers
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService.QuestionAndAnswersWrapper
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet
import com.intuit.spc.authorization.ui.challenge.identityproofing.VerifyIdentityProofingAnswersResult

/**
 * Sends the user's answers to out of wallet security questions
 *
 * @param identityProofingQuestionAnswerSet user's answers to the out of wallet security questions
 *
 * @return identity proofing answer verification result
 * @throws IUSServiceException rethrown with a user-facing message when the identity service reports an error
 */
internal suspend fun HttpClient.verifyIdentityProofingAnswers(
        identityProofingQuestionAnswerSet: IdentityProofingQuestionAnswerSet
): VerifyIdentityProofingAnswersResult {
    // The await callback sets this flag, and it is read twice: once when storing tokens and once
    // when choosing the result, so both always agree.
    var requiresEvaluation = false

    try {
        // The client id must be set, because the non-null assertion throws otherwise and that
        // error is not an IUSServiceException, so it passes the catch below unmapped. The header
        // test ignores case, so "TRUE" or "True" also counts, while a missing header leaves the
        // flag false.
        val response = accountsService.verifyIdentityProofingAnswers(
                request = AccountsService.VerifyIdentityProofingAnswersRequest(
                        encryptedSessionId =  identityProofingQuestionAnswerSet.encryptedSessionId,
                        oAuth2CodeRequest = OAuth2CodeRequest(authProvider.clientId!!, authProvider.getScopes()),
                        questionAndAnswersWrapper = transformQuestionSet(identityProofingQuestionAnswerSet)
                )
        ).await { headers ->
            if (headers["intuit_requires_evaluation"].equals("true", true)) {
                requiresEvaluation = true
            }
        }

        // A missing authorization code is sent on as an empty string
        authProvider.storeAccessAndRefreshTokens(
            requestAccessTokenWithAuthorizationCode(
                authorizationCode = response.oAuth2CodeResponse.authorizationCode ?: ""
            ),
            requiresEvaluation
        )

        // For example, a response carrying intuit_requires_evaluation: true yields
        // RequiresEvaluation, and any other response yields Passed.
        return if (requiresEvaluation) VerifyIdentityProofingAnswersResult.RequiresEvaluation else VerifyIdentityProofingAnswersResult.Passed
    } catch (ex: IUSServiceException) {
        // The catch maps any IUSServiceException raised in the try, including one from the token
        // exchange.
        ex.rethrowWithMessage(when (ex.errorType) {
            // Both the max-limit and the user-denied errors show the same carrier data mismatch
            // text.
            IdentityServerException.IdentityServerErrorType.IDP_MAX_LIMIT_EXCEEDED,
            IdentityServerException.IdentityServerErrorType.IDP_USER_DENIED -> {
                context.getString(R.string.mfa_sms_oow_carrier_data_mismatched)
            }
            IdentityServerException.IdentityServerErrorType.SERVICE_INTERNAL_ERROR -> {
                context.getString(R.string.mfa_sms_oow_device_identity_data_failure)
            }
            else -> {
                // For any other error type, the service's own message is passed on unchanged.
                ex.message
            }
        })
    }
}

/**
 * Transform an [IdentityProofingQuestionAnswerSet] to a [QuestionAndAnswersWrapper] that is accepted by the identity service
 *
 * @param identityProofingQuestionAnswerSet a set of questions and answers
 *
 * @return a [QuestionAndAnswersWrapper] constructed from [identityProofingQuestionAnswerSet], ready to be sent to identity service
 */
private fun transformQuestionSet(identityProofingQuestionAnswerSet: IdentityProofingQuestionAnswerSet):
        QuestionAndAnswersWrapper {
    // The output list follows the input order, but null questions are dropped, so it can be
    // shorter than the input.
    val questionAndAnswers = mutableListOf<QuestionAndAnswers>()

    identityProofingQuestionAnswerSet.questions.forEach { question ->
        question?.let { q ->
            val choices = mutableListOf<Choice>()

            q.choices.forEach { c ->
                choices.add(Choice(
                        choiceId = c.id,
                        text = c.text
                ))
            }

            // A missing id, text or answer is only logged, and the question is still sent with
            // that field null, so validation is left to the identity service.
            if (q.questionId == null) {
                Logger.getInstance().logError("Null questionId for the following question: $q")
            }
            if (q.questionText == null) {
                Logger.getInstance().logError("Null questionText for the following question: $q")
            }
            if (q.answer == null) {
                Logger.getInstance().logError("Null answer for the following question: $q")
            }
            // The choices are copied one by one into Choice objects in their original order,
            // keeping their id and text.
            questionAndAnswers.add(QuestionAndAnswers(
                    questionId = q.questionId,
                    question = q.questionText,
                    answer = q.answer,
                    choicesWrapper = ChoicesWrapper(choices)
            ))
        }
    }

    return QuestionAndAnswersWrapper(questionAndAnswers)
}
