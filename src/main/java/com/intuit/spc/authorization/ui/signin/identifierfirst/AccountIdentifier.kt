/*
 * Parcelable account identifier carrying its type and whether the user entered it.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
class AccountIdentifier(val identifier : String, val type : IdentifierType, val isUserInput : Boolean) : Parcelable
