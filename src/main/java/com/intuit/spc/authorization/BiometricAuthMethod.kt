package com.intuit.spc.authorization

/** How the app would be unlocked if the user took up the biometric suggestion. */
enum class BiometricAuthMethod { BIOMETRIC, SCREEN_LOCK }
