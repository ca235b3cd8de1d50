package com.intuit.spc.authorization.ui.challenge.identityproofing.outofwalletquestion

import androidx.lifecycle.ViewModel
import com.intuit.iip.common.LiveEvent

/**
 * A ViewModel that holds the answer selection state of [OutOfWalletQuestionFragment] and publishes the id of the
 * selected choice.
 */
internal class OutOfWalletQuestionModel : ViewModel() {
    val onAnswerSelected = LiveEvent<String>()
    val onRemoveSelectedAnswer = LiveEvent<Unit>()
    var isAnswerSelected = false

    fun removeSelectedAnswer() {
        isAnswerSelected = false
        // postValue allows calls from any thread; observers run on the main thread.
        onRemoveSelectedAnswer.postValue(Unit)
    }
}
