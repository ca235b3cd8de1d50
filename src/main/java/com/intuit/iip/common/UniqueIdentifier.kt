package com.intuit.iip.common

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.Logger
import java.util.UUID

object UniqueIdentifier {
    /**
     * Holds a random UUID made at load time until a stored value replaces it.
     */
    var uniqueIdentifier: String = UUID.randomUUID().toString()
        private set

    /**
     * A unique identifier that is consistent for a specific installation of the app.
     * If the shared preference value is not already set, then a UUID is generated and set.
     *
     * @param context The context to access the SharedPreferences.
     */
    @JvmName("initializeUniqueIdentifier")
    fun initializeUniqueIdentifier(context: Context) {
        Logger.getInstance().logMethod()

        val sharedPref =
            context.getSharedPreferences("AUTH_CLIENT_PREFERENCES", Context.MODE_PRIVATE)
        val prefValue = sharedPref.getString("uniqueIdentifier", null)

        // An empty stored value counts as unset and is overwritten with the generated UUID.
        if (prefValue.isNullOrEmpty()) {
            with(sharedPref.edit()) {
                putString("uniqueIdentifier", uniqueIdentifier)
                // apply writes to disk asynchronously, but later reads in this process already see
                // the value.
                apply()
            }
        } else {
            uniqueIdentifier = prefValue
        }

        Logger.getInstance().logDebug("Unique Identifier $uniqueIdentifier")
    }
}
