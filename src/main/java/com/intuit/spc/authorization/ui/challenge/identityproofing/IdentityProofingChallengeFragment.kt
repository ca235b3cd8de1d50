/*
 * Shows out-of-wallet questions one at a time as child fragments, built from a question set held
 * here. onCreate links each question fragment's answer event to answered(), then restores the set
 * from saved state or fetches it. answered() stores the choice and either shows the next question
 * or sends the whole set for grading. The set is saved as a Serializable, so answers already given
 * outlive recreation; the child fragment manager restores the question on screen.
 */
package com.intuit.spc.authorization.ui.challenge.identityproofing

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.VerifyIdentityProofingAnswersCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestidentityproofingquestions.RequestIdentityProofingQuestionsTransaction
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers.VerifyIdentityProofingAnswersAsyncTask
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.challenge.identityproofing.outofwalletquestion.OutOfWalletQuestionFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Identity proofing (an IDENTITY_PROOFING challenge): fetches the sign-in's out-of-wallet questions, shows them one at
 * a time ([OutOfWalletQuestionFragment]) and has the answers graded ([VerifyIdentityProofingAnswersAsyncTask]); a pass
 * keeps the user's tokens, refused answers show the server's message and the questions start over.
 */
internal class IdentityProofingChallengeFragment : BaseChallengeFragment<Parcelable>() {

    override val fragmentLayout = R.layout.fragment_identity_proofing_challenge

    /**
     * Null until fetched, and still null after a failed fetch, so a recreated fragment fetches
     * again.
     */
    private var questionSet: IdentityProofingQuestionAnswerSet? = null

    /**
     * Rebuilt on each read from the configured accounts server base URL.
     */
    private val accountsServerBaseUrl: URL
        get() = URL(authorizationClient.httpClientInternal.baseUrl(authorizationClient.configurationUtilInternal.getAccountsServerBaseUrl()))

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, which re-attaches the question of a recreated fragment.
        childFragmentManager.addFragmentOnAttachListener { _, child ->
            (child as? OutOfWalletQuestionFragment)?.outOfWalletQuestionChallengeResultModel?.onAnswerSelected?.observe(this) { choiceId ->
                answered(child.fragmentConfig.questionIndex, choiceId)
            }
        }
        super.onCreate(savedInstanceState)
        // A restored set skips the fetch; the question shown at save time comes back through the
        // child fragment manager.
        questionSet = savedInstanceState?.getSerializable(KEY_QUESTIONS) as IdentityProofingQuestionAnswerSet?
        if (questionSet == null) fetchQuestions()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_QUESTIONS, questionSet)
    }

    /**
     * The request runs on the IO dispatcher and the result is applied back in the lifecycle scope.
     * A failure shows a message, leaves questionSet null and is not retried here.
     */
    private fun fetchQuestions() = lifecycleScope.launch {
        try {
            questionSet = withContext(Dispatchers.IO) {
                val transaction = RequestIdentityProofingQuestionsTransaction(authorizationClient, "", null)
                transaction.setAccessToken(authorizationClient.secureDataInternal.accessToken)
                transaction.handleResponse(authorizationClient.httpClientInternal.sendHttpRequest(transaction.generateRequest(accountsServerBaseUrl)))
                transaction.questionAnswerSet
            }
            showQuestion(0)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            showMessage(e.message)
        }
    }

    private fun showQuestion(index: Int) {
        // Does nothing when there is no set or the index is out of range, so an empty question
        // list shows nothing and is never graded.
        val question = questionSet?.questions?.getOrNull(index) ?: return
        childFragmentManager.beginTransaction().replace(R.id.identity_proofing_question_container,
            OutOfWalletQuestionFragment.newInstance(OutOfWalletQuestionFragment.Config(question, index))).commit()
    }

    /**
     * For example, with 3 questions the answers at indexes 0 and 1 show questions 1 and 2, and the
     * answer at index 2 starts grading.
     */
    private fun answered(index: Int, choiceId: String?) {
        val set = questionSet ?: return
        set.questions[index]?.answer = choiceId
        if (index + 1 < set.questions.size) showQuestion(index + 1) else grade(set)
    }

    private fun grade(set: IdentityProofingQuestionAnswerSet) {
        // The completion callbacks can arrive after this fragment is removed, so they check
        // isAdded before touching the UI or the host.
        val task = VerifyIdentityProofingAnswersAsyncTask()
        task.verifyIdentityProofingAnswersCompletionHandler = object : VerifyIdentityProofingAnswersCompletionHandler {
            override fun verifyIdentityProofingAnswersPassed(result: VerifyIdentityProofingAnswersAsyncTask.Result) {
                // The auth context is cleared on a pass even if the fragment is gone.
                authorizationClient.setAuthContextId(null)
                if (!isAdded) return
                // When the result asks for evaluation, the host is asked for post-auth challenges
                // instead of passing this challenge.
                if (result.requiresEvaluation) notifyAdditionalChallengeRequired(AdditionalChallenge.PostAuthChallenges)
                else notifyChallengePassed(AuthChallenge.IDENTITY_PROOFING)
            }

            override fun verifyIdentityProofingAnswersFailed(result: VerifyIdentityProofingAnswersAsyncTask.Result) {
                if (!isAdded) return
                showMessage(result.error?.message)
                // Starts again at the first question, and the earlier choices stay stored until
                // they are answered again.
                showQuestion(0)
            }
        }
        task.executeTask(VerifyIdentityProofingAnswersAsyncTask.TaskArgs().apply {
            authorizationClient = this@IdentityProofingChallengeFragment.authorizationClient
            authServerBaseUrl = URL(authorizationClient.httpClientInternal.baseUrl(authorizationClient.configurationUtilInternal.getAuthorizationServerBaseUrl()))
            accountsServerBaseUrl = this@IdentityProofingChallengeFragment.accountsServerBaseUrl
            intuitSessionId = ""
            questionSet = set
        })
    }

    private fun showMessage(message: String?) {
        view?.findViewById<TextView>(R.id.identity_proofing_message)?.apply {
            // Falls back to a generic message when none is given.
            text = message ?: getString(R.string.unexpected_error_try_again)
            visibility = View.VISIBLE
        }
    }

    companion object {
        private const val KEY_QUESTIONS = "identity_proofing_questions"

        fun newInstance() = IdentityProofingChallengeFragment()
    }
}
