package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Checks the code the user typed for the confirmation that was sent. */
@Parcelize
class ConfirmationVerifier : Parcelable
