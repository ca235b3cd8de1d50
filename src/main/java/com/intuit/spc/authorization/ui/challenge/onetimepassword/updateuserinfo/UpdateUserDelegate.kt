package com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo

import kotlinx.parcelize.Parcelize

/** The corrected phone number goes to the user's account, as in sign-up. */
@Parcelize
class UpdateUserDelegate : UpdateUserInfoDelegate
