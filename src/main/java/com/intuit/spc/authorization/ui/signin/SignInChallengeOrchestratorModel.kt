package com.intuit.spc.authorization.ui.signin

import androidx.lifecycle.ViewModel

/**
 * What the sign-in challenge screen keeps across its recreation.
 */
class SignInChallengeOrchestratorModel : ViewModel() {
    var didStartInitialChallenge = false
}
