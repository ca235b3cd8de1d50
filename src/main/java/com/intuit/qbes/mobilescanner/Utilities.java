/*
 * Static helpers with no instance state for a scanning app. Quantities travel as text: the integer
 * path runs when the text parses as an int, and otherwise the text is read as a double and handled
 * as a BigDecimal so that steps of one stay exact. Volley failures are mapped to PrcErrorMessage
 * values, and request headers and query strings are built from NetworkHeaders constants. Flags are
 * stored in private SharedPreferences files: the app version code, a downloaded flag, a download
 * reference, a first-time-use marker and a device country. Package install and update times are
 * read from PackageManager.
 */
package com.intuit.qbes.mobilescanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.intuit.qbes.mobilescanner.Errors.OutOfMemoryVolleyError;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Utilities {

    /**
     * Names of preference files. The file named here holds both the stored version code and the
     * download reference, under different keys.
     */
    private static String AppVersion = "App_Verison";
    private static String AppisDownloaded = "is_Downloaded";
    private static String AppShowFTU = "showFTU";

    /**
     * Returns qty plus one only if the result stays at or below limit, and otherwise returns qty
     * unchanged. For example, qty "3" with limit "3.5" gives 4, which is more than 3.5, so "3"
     * comes back; qty "2.5" with limit "4" gives 3.5, so "3.5" comes back. Text that is neither an
     * int nor a double throws NumberFormatException.
     */
    public static String checkAndIncrementQuantity(String limit , String qty)
    {



        if(isInteger(qty)){
            int intQuantity = Integer.parseInt(qty);
            intQuantity += 1;
            BigDecimal bigQuantity = BigDecimal.valueOf(intQuantity);
            if(isInteger(limit))
            {
                int limitInt = Integer.parseInt(limit);
                if(intQuantity <= limitInt)
                {
                    qty = String.valueOf(intQuantity);
                }
            }
            else {
                // A non-integer limit such as "3.5" is compared as a BigDecimal, and compareTo
                // gives -1, 0 or 1, so -1 or 0 means within the limit.
                BigDecimal bigDecimalLimit = BigDecimal.valueOf(Double.parseDouble(limit));
                int cNum = bigQuantity.compareTo(bigDecimalLimit);
                if(cNum == -1 ||cNum == 0 ){
                    qty = String.valueOf(intQuantity );
                }
            }

        } else {
            // BigDecimal.valueOf(double) goes through Double.toString, so 2.5 stays exactly 2.5
            // and adding one gives 3.5 with no binary rounding residue.
            double doubleQuantity = Double.parseDouble(qty);
            BigDecimal bigQuantity = BigDecimal.valueOf(doubleQuantity);
            BigDecimal increment = BigDecimal.valueOf(1);
            bigQuantity = bigQuantity.add(increment);

            if(isInteger(limit))
            {
                BigDecimal bigDecimalLimit = BigDecimal.valueOf(Integer.parseInt(limit));
                int cNum = bigQuantity.compareTo(bigDecimalLimit);
                if(cNum == -1 ||cNum == 0 ){
                    qty = String.valueOf(bigQuantity);
                }
            }
            else {
                BigDecimal bigDecimalLimit = BigDecimal.valueOf(Double.parseDouble(limit));
                int cNum = bigQuantity.compareTo(bigDecimalLimit);
                if(cNum == -1 ||cNum == 0 ){
                    qty = String.valueOf(bigQuantity);
                }
            }
        }
        return qty;
    }
    /**
     * Adds one with no upper bound: "7" gives "8" and "1.25" gives "2.25". Non-numeric text throws
     * NumberFormatException.
     */
    public static String incrementQuantity(String qty){
        String output ="";
        //check if decimal
        if(isInteger(qty)){
            int intQty = Integer.parseInt(qty);
            intQty += 1;
            output = String.valueOf(intQty);
        } else //double !!!
        {
            double cur = Double.parseDouble(qty);
            BigDecimal curDec = BigDecimal.valueOf(cur);
            curDec = curDec.add(BigDecimal.valueOf(1));
            output = String.valueOf(curDec);
        }
        return output;
    }

    /**
     * Subtracts one but never goes below zero, and returns the input unchanged when the result
     * would be negative: "0" stays "0", "0.5" stays "0.5", and "1.5" gives "0.5".
     */
    public static String decrementQuantity(String qty){
        String output = qty;
        //check if decimal
        if(isInteger(qty)){
            int intQty = Integer.parseInt(qty);
            intQty -=1;
            if (intQty >= 0){
                output = String.valueOf(intQty);
            }
        } else //double !!!
        {
            double cur = Double.parseDouble(qty);
            BigDecimal dif = BigDecimal.valueOf(-1).add(BigDecimal.valueOf(cur));
            //qty numbers should never be negative
            int cNum = dif.compareTo(BigDecimal.valueOf(0));
            if(cNum == 1 ||cNum == 0 ){
                output = String.valueOf(dif);
            }
        }
        return output;
    }
    /**
     * True only for text Integer.parseInt accepts, so "3.0", null and values beyond the int range
     * give false and send callers down their decimal path.
     */
    public static boolean isInteger(String s) {
        boolean isValid = true;
        try
        {
            Integer.parseInt(s);
        }
        catch(NumberFormatException ne){
            isValid = false;
        }
        return isValid;
    }

    /**
     * Adding through BigDecimal.valueOf gives 0.1 + 0.2 = 0.3, where plain double addition gives
     * 0.30000000000000004.
     */
    public static double add(double a, double b)
    {
        BigDecimal a1 = BigDecimal.valueOf(a);

        BigDecimal b1 = BigDecimal.valueOf(b);

        BigDecimal result = a1.add(b1);
        return result.doubleValue();
    }

    /**
     * Same approach as add: 0.3 minus 0.1 gives 0.2 rather than 0.19999999999999998.
     */
    public static double subtract(double a, double b)
    {
        BigDecimal a1 = BigDecimal.valueOf(a);

        BigDecimal b1 = BigDecimal.valueOf(b);

        BigDecimal result = a1.subtract(b1);
        return result.doubleValue();
    }

    // judging is this number has decimal
    public static boolean noDecimal(double quantity)
    {
        // Whole values, negatives included, give true; NaN and infinities give false because their
        // remainder is NaN.
        return quantity % 1 == 0;
    }

    public static String  formatQuantity(double quantity)
    {
        if(noDecimal(quantity))
        {
            // The cast to long drops the ".0", so 3.0 is shown as "3" rather than "3.0".
            return String.valueOf((long)quantity);
        }
        else
        {
            // Keeps at most four fraction digits and drops trailing zeros: 2.50 gives "2.5" and
            // 2.123456 gives "2.1235". The point is kept in every locale, as the text is parsed back.
            DecimalFormat format = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));
            return format.format(quantity);
        }
    }
    /**
     * Null or empty text yields 0.0. Any other text must parse as a double, a decimal comma read as
     * a point, and is rounded to four fraction digits, so "1.23456" gives 1.2346.
     */
    public static double formatQuantity(String quantityText)
    {
        if(!TextUtils.isEmpty(quantityText)){
            return Double.parseDouble(formatQuantity(Double.parseDouble(quantityText.replace(',', '.'))));
        }
        else{
            return 0.0;
        }
    }
    /**
     * A null details object yields an empty map; otherwise the map holds the single device id
     * header.
     */
    public static Map<String, String> getRequestHeader(CompanyFileDetails companyDetails) {
        Map<String, String> headers = new HashMap<>();
        if (companyDetails != null) {
            headers.put(NetworkHeaders.EXT_DEVICEID, companyDetails.getDeviceGUID());
        }
        return headers;
    }

    /**
     * Needs at least one argument, because selectionArgs[0] is read unconditionally. Each name is
     * followed by the equals and prefix constants, and names after the first are joined with the
     * AND constant, so two names give name1 EQ PREFIX AND name2 EQ PREFIX.
     */
    public static String formQuerySelectionString(String... selectionArgs) {
        String query = String.format("%s%s%s", selectionArgs[0], NetworkHeaders.QUERYPREFIXEQUALS, NetworkHeaders.QUERYPREFIX);
        int size = selectionArgs.length;
        for (int i = 1; i < size; i++) {
            query = String.format("%s%s%s%s%s", query, NetworkHeaders.QUERY_AND, selectionArgs[i], NetworkHeaders.QUERYPREFIXEQUALS, NetworkHeaders.QUERYPREFIX);
        }
        return query;
    }

    /**
     * Text longer than limit is cut to limit minus 3 characters plus "...", so the result is
     * exactly limit long: "ABCDEFGH" with limit 6 gives "ABC...". When truncation happens, limit
     * must be at least 3. Null or empty text is returned as is.
     */
    public static String formatPicklistName(String text, int limit) {
        if (!TextUtils.isEmpty(text)) {
            return text.length() > limit ? text.substring(0, (limit - 3)).concat("...") : text;
        }
        return text;
    }
    // return error description
    public static String errorTextFromVolleyError(VolleyError volleyError) {
        // Null gives "", an error without a network response gives its message alone, and
        // otherwise the status code and the response's toString are appended.
        if (volleyError == null)
            return "";

        if (volleyError.networkResponse == null)
            return volleyError.getMessage();

        return volleyError.getMessage() + ", status " + volleyError.networkResponse.statusCode + " - " +volleyError.networkResponse.toString();
    }

    public static int getStoredVersionCode(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(AppVersion, 0);
        // When nothing is stored, the installed version code is the default, so the first read
        // matches the running version. Mode 0 is MODE_PRIVATE.
        return pref.getInt(ctx.getString(R.string.versioncode), currentAppVersionCode(ctx));
    }

    public static void updateAppVersionCode(int vCode, Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(AppVersion, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(ctx.getString(R.string.versioncode), vCode);
        // commit writes synchronously before returning. Its boolean result is not checked here.
        editor.commit();
    }
    /**
     * False until updateIsDownloaded stores true.
     */
    public static boolean getIsDownloaded(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(AppisDownloaded, 0);
        return pref.getBoolean(ctx.getString(R.string.is_downloaded), false);
    }
    public static void  updateIsDownloaded(boolean isDownloaded, Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(AppisDownloaded, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ctx.getString(R.string.is_downloaded), isDownloaded);
        editor.commit();
    }


    /**
     * Reads versionCode of this app's own package from PackageManager.
     */
    public static int currentAppVersionCode(Context ctx)  {
        PackageInfo pInfo = null;
        PackageManager manager = ctx.getPackageManager();

        try {
            pInfo = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    /**
     * Stored in the version-code file under the literal key "reference", with 0 when unset.
     */
    public static long getDownloadReference(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(AppVersion, 0);
        return pref.getLong("reference", 0);
    }
    public static void  setDownloadReference(long downloadReference, Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(AppVersion, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("reference", downloadReference);
        editor.commit();
    }

    /**
     * Any status other than SUCCESS, including one that only asks for an update, gives false.
     */
    public static boolean checkPlayServices(Context ctx) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(ctx);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    // apply font to toolbar title
    public static void applyFontForToolbarTitle(Activity context,Typeface tf){
        Toolbar toolbar = (Toolbar)  context.findViewById(R.id.toolbar);
        for(int i = 0; i < toolbar.getChildCount(); i++){
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView){
                TextView tv = (TextView) view;
                Typeface titleFont = tf;
                if(tv.getText().equals(toolbar.getTitle())){
                    tv.setTypeface(titleFont);
                    break;
                }
            }
        }
    }

    /**
     * A null or empty array gives "", and otherwise the elements are joined with delimiter between
     * them.
     */
    public static String formatPreferredBinInToString(String[] preferredBins,String delimiter){
        if(preferredBins==null || preferredBins.length<=0){
            return "";
        }

        return TextUtils.join(delimiter,preferredBins);
    }
    /**
     * The inverse of the join above. TextUtils.split treats delimiter as a regular expression, so
     * a delimiter such as "|" only round-trips if escaped. Null or empty text gives null, not an
     * empty array.
     */
    public static String[] formatPreferredBinToArrayFromString(String preferredBin,String delimiter){
        if(!TextUtils.isEmpty(preferredBin)){
            return TextUtils.split(preferredBin,delimiter);
        }
        return null;
    }
    /**
     * Checks run in order: out of memory first, then no connection or network errors as
     * NO_INTERNET, then timeouts, which keep the SERVER_ISSUE default. Any other error has its
     * message parsed as a JSON error list. Only the first entry's code is mapped, and several
     * codes fold into one value; for example, the users internal error becomes
     * ERROR_USERS_NOT_FOUND. An unknown code or an empty list keeps SERVER_ISSUE.
     */
    public static PrcErrorMessage parseVolleyError(VolleyError error) {
        PrcErrorMessage customError = PrcErrorMessage.SERVER_ISSUE;

        if(error instanceof OutOfMemoryVolleyError){
            customError = PrcErrorMessage.OUT_OF_MEMORY_ERROR;
            return customError;
        }
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            customError = PrcErrorMessage.NO_INTERNET;
            return customError;
        }

        if (error instanceof TimeoutError) {
            return customError;
        }

        List<com.intuit.qbes.mobilescanner.Errors.Error> errors = com.intuit.qbes.mobilescanner.Errors.Error.errorsFromJson(error.getMessage());
        if (errors != null && errors.size() > 0) {
            com.intuit.qbes.mobilescanner.Errors.Error receiptError = errors.get(0);
            if (receiptError != null && !TextUtils.isEmpty(receiptError.getCode().toString())) {
                String errorCode = receiptError.getCode();
                if (errorCode.equals(PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED.getMessageCode())){
                    customError = PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED;
                } else if (errorCode.equals(PrcErrorMessage.ERROR_USERS_NOT_FOUND.getMessageCode())
                        || errorCode.equals(PrcErrorMessage.ERROR_USERS_INTERNAL_ERROR.getMessageCode())) {
                    customError = PrcErrorMessage.ERROR_USERS_NOT_FOUND;
                } else if(errorCode.equals(PrcErrorMessage.ERROR_NO_TASKS_FOUND.getMessageCode())
                        || errorCode.equals(PrcErrorMessage.ERROR_TASKS_INTERNAL_ERROR.getMessageCode())){
                    customError = PrcErrorMessage.ERROR_NO_TASKS_FOUND;
                } else if(errorCode.equals(PrcErrorMessage.ERROR_VERSION_CONTROL_CONFLICT.getMessageCode())
                        || errorCode.equals(PrcErrorMessage.ERROR_INVALID_SYNC_TOKEN.getMessageCode())){
                    customError = PrcErrorMessage.ERROR_INVALID_SYNC_TOKEN;
                } else if (errorCode.equals(PrcErrorMessage.ERROR_DEVICE_PAIRING_RECORD_NOT_FOUND.getMessageCode())
                        || errorCode.equals(PrcErrorMessage.ERROR_INVALID_FIELD.getMessageCode())) {
                    customError = PrcErrorMessage.ERROR_DEVICE_PAIRING_RECORD_NOT_FOUND;

                } else if(errorCode.equals(PrcErrorMessage.ERROR_DEVICE_PAIRING_CANCELLED.getMessageCode())){
                    customError = PrcErrorMessage.ERROR_DEVICE_PAIRING_CANCELLED;

                } else if(errorCode.equals(PrcErrorMessage.ERROR_DEVICE_PAIRING_OTP_EXPIRED.getMessageCode())){
                    customError = PrcErrorMessage.ERROR_DEVICE_PAIRING_OTP_EXPIRED;
                }
                else if(errorCode.equals(PrcErrorMessage.ERROR_BINS_NOT_FOUND.getMessageCode())){
                    customError = PrcErrorMessage.ERROR_BINS_NOT_FOUND;
                }
            }
        }

        return customError;
    }

    /**
     * Returns "FTU_RECEIPT" until setShowFTU stores another value, and again after removeShowFTU
     * clears the key.
     */
    public static String getShowFTU(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(AppShowFTU, 0);
        return pref.getString(ctx.getString(R.string.showFTU),"FTU_RECEIPT");
    }
    /**
     * Any failure is reported as a custom metric with count 1 and swallowed, so callers never see
     * an exception.
     */
    public static void  setShowFTU(String showFTU, Context ctx) {
        try {
            SharedPreferences pref = ctx.getSharedPreferences(AppShowFTU, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(ctx.getString(R.string.showFTU), showFTU);
            editor.commit();
        } catch (Exception ex){
            APMLogger.getInstance().addCustomMetrics(ex.getMessage(),1);
        }
    }

    public static void  removeShowFTU(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(AppShowFTU, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(ctx.getString(R.string.showFTU));
        editor.commit();
    }

    /**
     * True when the first install time equals the last update time, meaning the package has not
     * been updated since install. A failed package lookup is reported and also returns true.
     */
    public static boolean isNewInstall(Context ctx) {
        boolean isNew = true;
        try {
            PackageManager packageManager =ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            long first = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
            long lastUpdate = packageManager.getPackageInfo(packageName, 0).lastUpdateTime;
            return first == lastUpdate;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            APMLogger.getInstance().addCustomMetrics(e.getMessage(),1);
        }
        return isNew;
    }

    /**
     * Returns the last update time in epoch milliseconds, or 0 when the package lookup fails.
     */
    public static long getLastUpdateTime(Context context) {

        long lastUpdate = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            lastUpdate = packageManager.getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            APMLogger.getInstance().addCustomMetrics(e.getMessage(),1);
        }
        return lastUpdate;
    }

    /**
     * Lower-cases the default locale's country, so "CA" becomes "ca". A locale with no country
     * gives "". "us" is returned only when reading the locale throws.
     */
    public static String getDeviceCountry(){
        String country = "us";
        try{
            country = Locale.getDefault().getCountry().toLowerCase();
        }catch(Exception ex){
            APMLogger.getInstance().reportException(null, ex);
        }
        return country;
    }

    public static String getInstallCountryFromPref(Context context){
        SharedPreferences pref = context.getSharedPreferences("ReceiptCaptureData", 0);
        return pref.getString("device_country", "");
    }

    /**
     * Reads the stored value, not the current locale, so it stays false until setDeviceCountry has
     * stored exactly "ca". The one-argument overload stores lower case, but the two-argument one
     * stores the text as given.
     */
    public static boolean isInstalledInCA(Context context){
        String installCountry = getInstallCountryFromPref(context);
        return installCountry.equals("ca");
    }

    public static void setDeviceCountry(Context context){
        setDeviceCountry(context, getDeviceCountry());
    }

    public static void setDeviceCountry(Context context, String country){
        SharedPreferences pref = context.getSharedPreferences("ReceiptCaptureData", 0);
        SharedPreferences.Editor editor  = pref.edit();
        editor.putString("device_country", country);
        editor.commit();
    }

    /**
     * Returns the first install time in epoch milliseconds, or 0 when the package lookup fails.
     */
    public static @NotNull long getInstallTime(@Nullable Context context) {
        long installTime = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            installTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            APMLogger.getInstance().reportException(null, e);
        }
        return installTime;
    }
}
