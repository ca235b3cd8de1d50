package com.intuit.spc.authorization.ui.stepup

import androidx.lifecycle.ViewModel

/** The step-up flow's state that outlives configuration changes. */
internal class StepUpChallengeOrchestratorModel : ViewModel() {
    /** Whether the flow's evaluate-auth challenge has been added. */
    var didStartInitialChallenge = false
}
