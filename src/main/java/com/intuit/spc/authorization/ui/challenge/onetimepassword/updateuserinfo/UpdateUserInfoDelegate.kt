package com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo

import android.os.Parcelable

/** Stores a phone number the user corrected while a code is being confirmed. */
interface UpdateUserInfoDelegate : Parcelable
