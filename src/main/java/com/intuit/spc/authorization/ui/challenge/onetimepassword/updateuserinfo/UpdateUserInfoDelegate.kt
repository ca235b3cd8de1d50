package com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo

import android.os.Parcelable
import com.intuit.spc.authorization.AuthorizationClient

/** Stores a phone number the user corrected while a code is being confirmed. */
interface UpdateUserInfoDelegate : Parcelable {

    /** Makes [phoneNumber] the user's phone on file, with the user's [password] when one was asked. */
    suspend fun updatePhoneNumber(authorizationClient: AuthorizationClient, phoneNumber: String, password: String?)
}
