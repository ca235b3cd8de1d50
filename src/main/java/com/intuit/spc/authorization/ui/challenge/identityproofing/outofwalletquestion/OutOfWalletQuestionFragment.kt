/*
 * Shows one identity-proofing question as a list of tappable choices and reports the tapped choice
 * through a ViewModel shared by its LiveEvents. A tap disables every choice, sets isAnswerSelected
 * and publishes the choice id on onAnswerSelected. Calling removeSelectedAnswer on the model fires
 * onRemoveSelectedAnswer, which the fragment observes to enable the choices again. The view
 * binding is valid only between onViewCreated and onDestroyView. Two help links open configured
 * URLs in a browser, and taps and screen loads are reported to metrics.
 */
package com.intuit.spc.authorization.ui.challenge.identityproofing.outofwalletquestion

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.databinding.FragmentChallengeOutOfWalletQuestionBinding
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet.IdentityProofingChoice
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet.IdentityProofingQuestionAnswer
import com.intuit.spc.authorization.ui.FragmentWithConfig
import kotlinx.parcelize.Parcelize

internal class OutOfWalletQuestionFragment : FragmentWithConfig<OutOfWalletQuestionFragment.Config>() {

    /** An internally defined container of the constructor parameters of [OutOfWalletQuestionFragment]. */
    @Parcelize
    data class Config(
        val question: IdentityProofingQuestionAnswer,
        val questionIndex: Int
    ) : Parcelable

    companion object {
        /**
         * Sets the config before the fragment is attached, so later lifecycle methods can read
         * fragmentConfig.
         */
        fun newInstance(config: Config) = OutOfWalletQuestionFragment().apply {
            fragmentConfig = config
        }
    }

    val metricsContext by lazy {
        // questionIndex is zero-based, so index 0 is reported as "Identity Proofing Question 1";
        // being lazy, it reads the config only on first use.
        MetricsContext("Identity Proofing Question ${fragmentConfig.questionIndex + 1}", authorizationClient.offeringId)
    }

    private var _viewBinding: FragmentChallengeOutOfWalletQuestionBinding? = null

    /**
     * Throws if read before onViewCreated or after onDestroyView.
     */
    private val viewBinding: FragmentChallengeOutOfWalletQuestionBinding
        get() = _viewBinding!!

    override val fragmentLayout = R.layout.fragment_challenge_out_of_wallet_question

    val outOfWalletQuestionChallengeResultModel: OutOfWalletQuestionModel by lazy {
        // Scoped to this fragment, so the selection state outlives view recreation and
        // configuration changes.
        ViewModelProvider(this).get(OutOfWalletQuestionModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with the fragment as owner, so it is added once per fragment
        // instance rather than once per view.
        outOfWalletQuestionChallengeResultModel.onRemoveSelectedAnswer.observe(this) {
            setChoicesEnabled(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _viewBinding = FragmentChallengeOutOfWalletQuestionBinding.bind(view)
        // A null bundle means first creation, so a restored screen does not report a second load.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded()
        }
        viewBinding.helpLinkTextView.setOnClickListener {
            metricsContext.broadcastTap("How does this work?")
            val signInHelpUrl = authorizationClient.configurationUtilInternal.getIDPHelpUrl(authorizationClient.offeringId)
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(signInHelpUrl))
            startActivity(browserIntent)
        }

        viewBinding.footerHelpLinkTextView.setOnClickListener {
            metricsContext.broadcastTap("I don't know the answers")
            val signInHelpUrl = authorizationClient.configurationUtilInternal.getSignInHelpUrl(authorizationClient.offeringId)
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(signInHelpUrl))
            startActivity(browserIntent)
        }

        viewBinding.questionTextView.text = fragmentConfig.question.questionText
        // Builds one option view per choice, in the order the question lists them.
        fragmentConfig.question.choices.forEach { choice -> createChoiceView(choice) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not retained.
        _viewBinding = null
    }

    private fun createChoiceView(choice: IdentityProofingChoice) {

        // Not attached here, so it takes layout params from the parent but is added explicitly
        // below.
        val confirmationOptionView = layoutInflater.inflate(
            R.layout.view_confirmation_option_single_line,
            viewBinding.questionChoicesLayout,
            false
        )

        val choiceTextView = confirmationOptionView.findViewById<TextView>(R.id.labelTextView)

        choiceTextView.text = choice.text
        // The context is null when the fragment is detached, in which case building the choice
        // fails.
        val context = context ?: throw Exception("Context is null in ${javaClass.simpleName}")

        // The integer resource is applied as a size in sp.
        val textSizeResId = context.resources.getInteger(R.integer.mfa_question_text_size).toFloat()
        val textColor = ContextCompat.getColor(context, R.color.mfa_question_text_color)
        choiceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeResId)
        choiceTextView.setTextColor(textColor)
        confirmationOptionView.setOnClickListener {
            metricsContext.broadcastTap(null)
            onAnswerSelected(choice.id)
        }
        viewBinding.questionChoicesLayout.addView(confirmationOptionView)
    }

    private fun onAnswerSelected(choiceId: String?) {
        // Disabling first blocks further taps until the model's removeSelectedAnswer re-enables
        // the choices.
        setChoicesEnabled(false)
        outOfWalletQuestionChallengeResultModel.apply {
            isAnswerSelected = true

            onAnswerSelected.value = choiceId
        }
    }

    private fun setChoicesEnabled(isEnabled: Boolean) {
        for (i in 0..viewBinding.questionChoicesLayout.childCount) {
            val choiceView = viewBinding.questionChoicesLayout.getChildAt(i)
            choiceView?.isEnabled = isEnabled
        }
    }

    /**
     * An empty override, so a back button click does nothing on this screen.
     */
    override fun backButtonClicked(backButton: ImageButton?) {}
}
