package com.intuit.core.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.provider.ContactsContract
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.TintableBackgroundView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.nio.charset.Charset
import java.util.Locale
import timber.log.Timber

/**
 * Class that defines commonly uses operations.
 */
object CommonUtils {
    private val TAG = CommonUtils::class.java.simpleName

    const val EN_US = "en_US"
    const val EN_GB = "en_GB"
    const val EN_AU = "en_AU"
    const val EN_CA = "en_CA"
    const val FR_CA = "fr_CA"
    private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    private const val APPLICATION_PDF = "application/pdf"

    // Cached result of the Espresso lookup done in isRunningTest()
    private var isRunningTest: Boolean? = null

    // these are the image resolution strings
    private const val kImageResolutionScreenMedium = "1x"
    private const val kImageResolutionScreenHigh = "1.5x"
    private const val kImageResolutionScreenXHigh = "2x"
    private const val kImageResolutionScreenXXHigh = "3x"
    private const val kImageResolutionScreenXXXHigh = "4x"

    /**
     * Returns the current Device OS Version.
     *
     * @return OS Version Name
     */
    val deviceOSVersion: String
        get() = Build.VERSION.RELEASE + " API level " + Build.VERSION.SDK_INT

    /**
     * Returns the Device OS Info.
     *
     * @return OS Info
     */
    val deviceOSInfo: String
        get() =
            Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + " SDK v" + Build.VERSION.SDK_INT

    val deviceModel: String
        get() = Build.MANUFACTURER + " " + Build.MODEL

    /**
     * Returns Device Info.
     *
     * @return Device Info
     */
    val deviceInfo: String
        get() = "deviceModel: $deviceModel, deviceOS: $deviceOSVersion"

    /**
     * Determines if the device is made by HTC.
     *
     * @return true if the device is HTC, else false.
     */
    val isDeviceHTC: Boolean
        get() {
            val manufacturer: String = Build.MANUFACTURER
            val brand: String = Build.BRAND
            // A match on either the manufacturer or the brand counts, in any letter case.
            return manufacturer.equals("HTC", ignoreCase = true)
                    || brand.equals("HTC", ignoreCase = true)
        }

    /**
     * Checks whether the active network is connected.
     *
     * Note: This method does not take into account the scenario where internet connectivity is not available but a non-internet connection i.e wifi is is still connected.
     *
     * @param ctx app context.
     * @return the status check result
     */
    @JvmStatic
    fun isInternetAvailable(ctx: Context): Boolean {
        // Any exception, such as a missing network-state permission, is reported as no connection.
        return try {
            val conMgr: ConnectivityManager =
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo: NetworkInfo? = conMgr.activeNetworkInfo
            netInfo != null && netInfo.isConnected
        } catch (e: Exception) {
            false
        }

    }

    /**
     * Checks if WIFI is enabled in the device.
     *
     * @param context Application Context.
     * @return true if WIFI is enabled, else false.
     */
    @JvmStatic
    fun isWIFIEnabled(context: Context): Boolean {
        val wifiManager: WifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }

    /**
     * Checks if device supports google services.
     * This method will show a dialog to resolve the error if it is user resolvable.
     *
     * @param callingActivity Calling Activity of Device Services API.
     * @return true if Google Play Services are available, else false.
     */
    @JvmStatic
    fun checkPlayServices(callingActivity: Activity): Boolean {
        val googleAPI: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val result: Int = googleAPI.isGooglePlayServicesAvailable(callingActivity)
        // Any status other than SUCCESS returns false, even when a resolution dialog is shown. The
        // outcome of that dialog arrives in onActivityResult with
        // PLAY_SERVICES_RESOLUTION_REQUEST.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(callingActivity, result, PLAY_SERVICES_RESOLUTION_REQUEST)?.show()
            } else {
                Timber.tag(TAG).d("This device is not supported. Please install Google Play Services first")
            }
            return false
        }
        return true
    }

    /**
     * Opens an Applicable Application to view a pdf document, if no application is installed on the device, a toast is shown.
     *
     * @param context Context in which the external pdf viewer is to be opened.
     * @param fileUri PDF File Uri.
     */
    @JvmStatic
    fun openExternalPDFReader(context: Context, fileUri: Uri) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(fileUri, APPLICATION_PDF)
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Please install a PDF viewer to view this pdf.", Toast.LENGTH_LONG)
                    .show() // application not found toast
            Timber.e(e)
        }

    }

    /**
     * Opens Google Play Store with the current application id.
     *
     * @param context Context in which the google play is to be opened.
     */
    @JvmStatic
    fun openGooglePlay(context: Context) {
        try {
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + context.packageName)
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            Timber.e(anfe)
        }

    }

    /**
     * Gets an intent to open a web browser with the link passed in.
     *
     * @param url is the link to be opened
     * @return an intent with the url
     */
    @JvmStatic
    fun getBrowserIntentFromLink(url: String): Intent {
        val linkWithHTTPS: String =
                if (!url.startsWith("http") && !url.startsWith("https")) "http://$url" else url
        val browserIntent: Intent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = Uri.parse(linkWithHTTPS)
        browserIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        return browserIntent
    }


    /**
     * Validates email, whether it is in correct format or not.
     *
     * @param email any String to be validated as a email address.
     * @return true if the email format is correct, else false
     */
    @JvmStatic
    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Converts dp value to px value(pix).
     *
     * @param context Context to access the DisplayMetrics.
     * @param dp      value whose corresponding pix is to be calculated.
     * @return pix value for the corresponding dp value.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        // The result is truncated, not rounded, e.g. 1 dp at density 2.625 gives 2 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
                context.resources.displayMetrics).toInt()
    }

    /**
     * Converts sp value to px value(pix).
     *
     * @param context Context to access the DisplayMetrics
     * @param sp      value whose corresponding pix is to be calculated.
     * @return pix value for the corresponding sp value.
     */
    @JvmStatic
    fun spToPx(context: Context, sp: Float): Float {
        // scaledDensity includes the user's font-size setting, so the same sp can give different
        // pixels on the same screen.
        val scale: Float = context.resources.displayMetrics.scaledDensity
        return sp * scale
    }

    @JvmStatic
    @ColorInt
    fun getColorFromString(color: String?): Int {
        try {
            // A null or unparseable colour gives Color.TRANSPARENT instead of throwing, e.g.
            // "#FF0000" gives opaque red and "red!" gives transparent.
            if (color != null) {
                return Color.parseColor(color)
            }
        } catch (e: IllegalArgumentException) {
            return Color.TRANSPARENT
        }
        return Color.TRANSPARENT
    }

    @JvmStatic
    fun tintButtonWithColor(button: View, @ColorInt color: Int) {
        // ColorStateList uses the first state set that matches. The empty set matches everything,
        // so the pressed state must come first or it would never apply.
        val states: Array<IntArray> = arrayOf(intArrayOf(+ android.R.attr.state_pressed),
                intArrayOf())

        // An alpha of 153 out of 255 draws the pressed colour at about 60% opacity.
        val pressColor: Int = Color.argb(153, Color.red(color), Color.green(color),
                Color.blue(color)) // lower alpha
        val colors: IntArray = intArrayOf(pressColor, color)
        (button as TintableBackgroundView).supportBackgroundTintList = ColorStateList(states, colors)
    }

    /**
     * Setups a drawable with a tint.
     * @param context  reference to the context in which drawable should be tinted.
     * @param drawableResId  resource ID to the drawable.
     * @param colorResId resource ID to the color to be tinted on the drawable.
     */
    @JvmStatic
    fun tintDrawable(@NonNull context: Context, @DrawableRes drawableResId: Int,
                     @ColorRes colorResId: Int): Drawable {
        var localDrawable = context.getDrawable(drawableResId)
        localDrawable?.let {
            localDrawable = DrawableCompat.wrap(it.mutate())
            DrawableCompat.setTintMode(localDrawable!!, PorterDuff.Mode.SRC_IN)
            DrawableCompat.setTint(localDrawable!!, ContextCompat.getColor(context, colorResId))
        }
        return localDrawable!!
    }

    /**
     * Returns a scaled density for the current screen.
     */
    @JvmStatic
    fun getCalculatedDensity(context: Context): Float {
        var density: Float = context.applicationContext.resources.displayMetrics.density
        // Snaps the density down to the nearest supported bucket, e.g. 2.625 becomes 2.0 and 0.75
        // becomes 1.0.
        if (density >= 4.0) {
            density = 4.0f
        } else if (density >= 3.0) {
            density = 3.0f
        } else if (density >= 2) {
            density = 2.0f
        } else if (density >= 1.5) {
            density = 1.5f
        } else {
            density = 1.0f
        }
        return density
    }

    /**
     * Returns the image resolution string for the given calculated density.
     */
    @JvmStatic
    fun getImageResolutionString(calculatedDensity: Float): String {
        // The thresholds match getCalculatedDensity, so each bucket maps to one string, e.g. 3.0
        // gives "3x" and 1.5 gives "1.5x".
        return if (calculatedDensity >= 4.0) {
            kImageResolutionScreenXXXHigh
        } else if (calculatedDensity >= 3.0) {
            kImageResolutionScreenXXHigh
        } else if (calculatedDensity >= 2) {
            kImageResolutionScreenXHigh
        } else if (calculatedDensity >= 1.5) {
            kImageResolutionScreenHigh
        } else {
            kImageResolutionScreenMedium
        }
    }

    @JvmStatic
    fun getDeviceLocale(context: Context): String {
        val telephonyManager: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCode = telephonyManager.networkCountryIso
        val localeString: String
        // The network country is used only outside tests and when it is non-empty. It is forced
        // into English, e.g. "gb" becomes "en_GB", so FR_CA can only come from the default locale
        // path.
        localeString  = if (!isRunningTest() && (!TextUtils.isEmpty(countryCode) || Locale.getDefault() == null)) {
            "en_" + countryCode.uppercase()
        } else {
            Locale.getDefault().toString()
        }

        // Only the four listed locales pass through; any other value, including "en_US" itself,
        // ends up as EN_US.
        return when {
            EN_GB.equals(localeString, ignoreCase = true) -> localeString
            EN_AU.equals(localeString, ignoreCase = true) -> localeString
            EN_CA.equals(localeString, ignoreCase = true) -> localeString
            FR_CA.equals(localeString, ignoreCase = true) -> localeString
            else -> EN_US
        }
    }

    @JvmStatic
    fun localeFromString(locale: String): Locale {
        // "en_US" gives Locale("en", "US"). A third part starting with "#" is the script or
        // extension marker Locale.toString adds, e.g. "sr_RS_#Latn", and is dropped. Parts beyond
        // the third are ignored.
        val pieces: Array<String> = locale.split(Regex("_")).toTypedArray()
        return when {
            pieces.size == 1 -> Locale(pieces[0])
            pieces.size == 2 || (pieces.size == 3 && pieces[2].startsWith("#")) -> Locale(pieces[0], pieces[1])
            else -> Locale(pieces[0], pieces[1], pieces[2])
        }
    }

    @JvmStatic
    fun showSoftKeyboard(context: Context) {
        val imm: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles the keyboard, so calling it while the keyboard is already visible can hide
        // it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val inputMethodManager: InputMethodManager =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Find the currently focused view, so we can grab the correct window
        // token from it.
        var view: View? = activity.currentFocus
        // If no view currently has focus, fall back to the decor view
        // when it has a window token
        if (view == null) {
            // With no focused view, the decor view's token is used. When it has no token either,
            // there is no window to hide the keyboard from, so nothing happens.
            if (activity.window.decorView.windowToken != null) {
                view = activity.window.decorView
            } else {
                return
            }
        }
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns a String with the first letter capitalized
     */
    @JvmStatic
    fun capitalize(str: String?): String? {
        // A null or blank input is returned as is.
        if (str == null || str.isBlank()) {
            return str
        }
        // "hello" becomes "Hello". Only the first character changes; the rest is copied unchanged
        // from index 1.
        val firstChar: Char = str.elementAt(0)
        val titleChar: Char = Character.toTitleCase(firstChar)
        if (firstChar == titleChar) {
            // already capitalized
            return str
        }

        val newChars: CharArray = CharArray(str.length)
        newChars[0] = titleChar
        str.toCharArray(newChars, 1, 1, str.length)
        return String(newChars)
    }

    @JvmStatic
    fun launchAppsSystemSettings(activity: Activity) {
        val intent: Intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package:<name>" URI opens this app's own details page, not the general settings
        // list.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    @JvmStatic
    @Synchronized
    fun isRunningTest(): Boolean {
        // The Espresso lookup runs once, and the result is cached for the rest of the process.
        // @Synchronized makes the check and the store a single step across threads.
        return isRunningTest ?: try {
            // Espresso on the classpath is taken to mean the code is running under an
            // instrumentation test.
            Class.forName("androidx.test.espresso.Espresso")
            true
        } catch (e: ClassNotFoundException) {
            false
        }.also {
            isRunningTest = it
        }
    }

    /**
     * Checks if Data Saver mode is switched on by the user in the device or not.
     *
     * @return true if Data Saver mode is 'ON' & app is not whitelisted to use background data.
     */
    @JvmStatic
    fun isDataSaverModeOnAndAppNotWhiteListed(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connMgr: ConnectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val restrictBackground: Int = connMgr.restrictBackgroundStatus

            //  BackGround data are restricted but the app is whitelisted to use background data
            if (restrictBackground == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                return false
            }
            //  BackGround data usage is restricted for the app
            //  The app is not whitelisted to use background data so we should not sync
            if (restrictBackground == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                return true
            }
        }
        // Before Android N, and for any status not matched above, Data Saver is reported as off.
        return false
    }

    /**
     * Checks if Data Saver mode is switched on by the user in the device or not.
     *
     * @return true if Data Saver mode is 'ON' , false otherwise.
     */
    @JvmStatic
    fun isDataSaverModeOn(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connMgr: ConnectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val restrictBackground: Int = connMgr.restrictBackgroundStatus

            //  Data Saver mode is 'OFF'.
            if (restrictBackground == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED) {
                return false
            } else if (restrictBackground == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
                    || restrictBackground == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                return true
            }
        }
        return false
    }

    /**
     * Checks if location mode is set to High Accuracy in the device or not.
     *
     * @return true if location mode is 'High Accuracy' , false otherwise.
     */
    @JvmStatic
    fun isLocationModeInHighAccuracy(context: Context): Boolean {
        return try {
            Settings.Secure.getInt(context.contentResolver,
                    Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Checks Whether battery optimization is applied for package name
     * as Battery optimization is only available for Android 6.0 and above so calling only for >= M.
     *
     * @param appName Package of name of the app process to check.
     * @return true if battery optimization is not ignored.
     */
    @JvmStatic
    fun isBatteryOptimized(context: Context, appName: String): Boolean {
        // Before Android M there is no battery optimization, so false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager: PowerManager =
                    context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return !powerManager.isIgnoringBatteryOptimizations(appName)
        }
        return false
    }

    @JvmStatic
    fun isBatterySaverOn(context: Context): Boolean {
        val powerManager: PowerManager =
                context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isPowerSaveMode
    }

    /**
     * Add a new email value into the contacts list on user's phone.
     * @param context A reference to the activity to be used as a context.
     */
    @JvmStatic
    fun addEmailToContact(context: Context, emailToAdd: String) {
        val intent: Intent = Intent(Intent.ACTION_INSERT)
        intent.type = ContactsContract.RawContacts.CONTENT_TYPE
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailToAdd)
        context.startActivity(intent)
    }

    /**
     * Open the contact picker to allow user to select a contact.
     *
     * @param emailContactOnly :true if contact picker should allow user to select contacts with
     *                          emails only, false otherwise
     */
    @JvmStatic
    fun openContactPicker(activity: Activity, requestCode: Int, emailContactOnly: Boolean) {
        var contactIntent: Intent = Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
        // The default picker lists phone entries; the email URI limits choices to contacts that
        // have an email address. The result is delivered to onActivityResult with requestCode.
        if (emailContactOnly) {
            contactIntent =
                    Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI)
        }
        activity.startActivityForResult(contactIntent, requestCode)

    }

    /**
     * Open the phone dialer to make a call.
     * @param context    activity.
     * @param phoneNumber the phone number to call
     */
    @JvmStatic
    fun openDialer(@NonNull context: Context, @NonNull phoneNumber: String) {
        try {
            val callIntent: Intent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:$phoneNumber")
            context.startActivity(callIntent)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }

    }

    /**
     * Converts a currency value String based on the decimal separator provided.
     * @param currentAmountStr number to be converted
     * @param localizedDecimalSeparator decimal separator to use for the conversion
     * @param maxCharacterBeforeDecimal max character allowed before the decimal separator
     * @param maxCharacterAfterDecimal max character allowed after the decimal separator
     *
     * @return converted String
     */
    @JvmStatic
    fun convertToValidAmount(currentAmountStr: String, localizedDecimalSeparator: String,
                             maxCharacterBeforeDecimal: Int,
                             maxCharacterAfterDecimal: Int): String? {
        // Bail early:
        if (DataUtils.isTextNullOrEmpty(currentAmountStr)) {
            return currentAmountStr
        }
        val sB: StringBuilder = StringBuilder()
        var infrontSeparatorCount: Int = 0
        var behindSeparatorCount = 0
        var amountStr: String = currentAmountStr

        var hasEncountedDecimal = false
        // Only the first character of the separator is compared, so the separator must be
        // non-empty. A leading separator gets a zero in front, e.g. ".5" becomes "0.5".
        if (amountStr[0] == localizedDecimalSeparator[0]) {
            amountStr = "0$amountStr"
        }

        // Loop through each character of the amount string. Copy over to a string builder
        // count and enforce the maximum length before and after the decimal point.
        for (i in 0 until amountStr.length) {
            if (amountStr[i] != localizedDecimalSeparator[0] && !hasEncountedDecimal) {
                infrontSeparatorCount++
                // Check if we have encountered more than the number of characters that we can enter before
                // the decimal separator, then return the previous copied string - before the last character.
                if (infrontSeparatorCount > maxCharacterBeforeDecimal) {
                    // The character that broke the limit and everything after it are dropped; the
                    // prefix copied so far is returned.
                    return sB.toString()
                }
            } else {
                if (amountStr[i] == localizedDecimalSeparator[0]) {
                    hasEncountedDecimal = true
                } else {
                    behindSeparatorCount++
                    // Check if we have encountered more than the number of characters that we can enter after
                    // decimal separator then return the previous copied string - before the last character.
                    if (behindSeparatorCount > maxCharacterAfterDecimal) {
                        return sB.toString()
                    }
                }
            }
            // Copy over the character to the String builder.
            sB.append(amountStr[i])
        }
        return sB.toString()
    }


    @JvmStatic
    fun getV4GlobalID(realmID: String, typeID: String, localID: String): String {
        val mergedString: StringBuilder =
                StringBuilder().append("v4.1").append(":").append(realmID)
                        .append(":").append(typeID)

        // The realm and type part is Base64-encoded and the local id is appended in plain text
        // after a colon, giving "<base64>:localID".
        try {
            // Base64 (no padding) of the "v4.1:realm:type" prefix, followed by the local id
            return StringBuilder().append(Base64.encodeToString(
                    mergedString.toString().toByteArray(Charset.forName("UTF-8")),
                    Base64.NO_PADDING).trim { it <= ' ' })
                    .append(":")
                    .append(localID)
                    .toString()
        } catch (e: Exception) {
            Timber.e(e)
        }

        // An empty string is the only result when encoding fails, so callers must treat "" as no
        // id.
        return ""
    }

    /**
     * Returns a SpannableString with the specified section of text in link style
     * @param fullText Text to show
     * @param linkText Section of text that is a link
     * @param clickableSpan ClickableSpan object that specifies the action to be taken on the click of the link
     */
    @JvmStatic
    fun getTextWithLinkStyle(fullText: String, linkText: String,
                             clickableSpan: ClickableSpan): SpannableString {
        val ss: SpannableString = SpannableString(fullText)
        // linkText must occur in fullText; otherwise indexOf gives -1 and setSpan rejects the
        // negative start. The span covers only the first occurrence of linkText.
        val startIndex: Int = ss.toString().indexOf(linkText)
        val endIndex: Int = startIndex + linkText.length

        ss.setSpan(clickableSpan, startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    /**
     * Returns a SpannableString with the specified section of text in bold
     * @param fullString Text to show
     * @param textsToBold Section of text that is to be bolded
     */
    @JvmStatic
    fun makeSectionsOfStringBold(fullString: String,
                                 vararg textsToBold: String): SpannableStringBuilder {
        val ssb: SpannableStringBuilder = SpannableStringBuilder(fullString)
        for (section in textsToBold) {
            // Do not format empty strings
            if (section.trim { it <= ' ' } == "") {
                continue
            }
            var fromIndex: Int = 0

            var index: Int = fullString.indexOf(section)
            // Every occurrence is bolded. The next search starts after the current match, so
            // overlaps are not bolded twice, e.g. "aa" in "aaa" bolds only the first two
            // characters.
            while (index >= 0) {
                fromIndex = index + section.length
                if (fromIndex >= 0) {
                    ssb.setSpan(StyleSpan(Typeface.BOLD), index, fromIndex, 0)
                }
                index = fullString.indexOf(section, fromIndex)
            }
        }
        return ssb
    }
}
