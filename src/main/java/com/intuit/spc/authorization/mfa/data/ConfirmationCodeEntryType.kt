package com.intuit.spc.authorization.mfa.data

/**
 * A confirmation the user completes by typing the code that was sent to its destination.
 */
abstract class ConfirmationCodeEntryType : ConfirmationType()
