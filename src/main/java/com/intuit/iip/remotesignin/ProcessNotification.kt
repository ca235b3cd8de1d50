/*
 * Turns a push-message data map into a notification that opens the remote sign-in approval screen
 * when tapped. The map is first checked against the activity's required keys. Its values are then
 * copied into Intent extras, and its consentDisplay JSON is parsed with Gson to build the body
 * text. A missing key or a parse failure returns false and shows nothing. Otherwise the
 * notification is posted and true is returned.
 */
package com.intuit.iip.remotesignin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger

private const val notificationChannelId = "auth_client_channel_01"
private const val notificationChannelName = "Push Notifications"
private const val notificationChannelDescription = "Push Notifications"

fun AuthorizationClient.handleAuthRemoteMessageInternal(data: Map<String, String>): Boolean {
    // Extra keys in the map are ignored. Any missing required key returns false before an Intent
    // is built or anything is shown.
    if(!data.keys.containsAll(RemoteSignInApprovalActivity.requiredFields)){
        Logger.getInstance().logDebug("CanProcessNotification return false")
        return false
    }

    val intent = Intent(
        contextInternal,
        RemoteSignInApprovalActivity::class.java
    ).apply {
        // NEW_TASK lets the activity start from outside an activity context. CLEAR_TASK replaces
        // whatever was already in that task with this screen.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        putExtra("sourceApp", data["sourceApp"])
        putExtra("pollingReference", data["pollingReference"])
        putExtra("deviceToken", data["deviceToken"])
        putExtra("intuitTid", data["intuitTid"])
        putExtra("expireTime", data["expireTime"])
        putExtra("context", data["context"])
        putExtra("claims", data["claims"])
        putExtra("consentDisplay", data["consentDisplay"])
    }

    val templateModel: ConsentDisplay

    try {
        val gson = Gson()
        // Parsing comes before anything is shown, so a malformed consentDisplay string ends the
        // call with false and no notification.
        templateModel = gson.fromJson(data["consentDisplay"], ConsentDisplay::class.java)
    }
    catch (e: Exception){
        return false
    }

    // With request code 0 and FLAG_UPDATE_CURRENT, a later notification reuses this PendingIntent
    // and overwrites its extras with the newest request's. FLAG_IMMUTABLE stops other code from
    // filling in the Intent.
    val pendingIntent = PendingIntent.getActivity(contextInternal, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    // If this build is Oreo (8.0) or newer, then a notification channel must be created prior to notifying.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationManager = contextInternal.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not fail, so this can run on every
        // message.
        val notificationChannel = NotificationChannel(notificationChannelId,notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.description = notificationChannelDescription
        notificationManager.createNotificationChannel(notificationChannel)
    }

    val builder = NotificationCompat.Builder(contextInternal,notificationChannelId)

    // An icon id of 0 means the host app declares no icon, so the library's fingerprint drawable
    // is used.
    val iconFromApp = contextInternal.applicationInfo.icon
    if(iconFromApp != 0)
        builder.setSmallIcon(iconFromApp)
    else
        builder.setSmallIcon(R.drawable.ic_fingerprint)

    builder.setContentTitle(contextInternal.getString(R.string.authclient_remote_sign_in_notification_title, data["sourceApp"]))

    // City and region must both be present. For example, a city with a null region still shows the
    // unknown-location text.
    var location =
        if (templateModel.templateParameters.city == null || templateModel.templateParameters.region == null)
            contextInternal.getString(R.string.authclient_remote_sign_in_unknown_location)
        else
            contextInternal.getString(R.string.authclient_remote_sign_in_notification_body, templateModel.templateParameters.city, templateModel.templateParameters.region)

    builder.setContentText(location)

    builder.setContentIntent(pendingIntent)

    // Tapping the notification removes it.
    builder.setAutoCancel(true)

    val notificationManagerCompat = NotificationManagerCompat.from(contextInternal)
    // The fixed id 420 makes each new request replace a notification that is still showing instead
    // of stacking.
    notificationManagerCompat.notify(420, builder.build())

    return true
}
