/*
 * Records whether the bill and document first-time-use screens have been seen, each in its own
 * preference file. A status reads as "FTU_BILL" or "FTU_DOCUMENT" until the matching setter stores
 * "FTU_NONE", and the isShown checks return true only for that stored value.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Context;
import android.content.SharedPreferences;

import com.intuit.qbes.mobilescanner.logging.APMLogger;

public class UtilitiesFTU {
    private static String ShowBillFTU = "BillFTU";
    private static String ShowDocumentFTU = "DocumentFTU";

    private static String getBillFtuStatus(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(ShowBillFTU, 0);
        return pref.getString(ctx.getString(R.string.showBillFTU),"FTU_BILL");
    }

    private static String getDocumentFtuStatus(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(ShowDocumentFTU, 0);
        return pref.getString(ctx.getString(R.string.showDocumentFTU),"FTU_DOCUMENT");
    }
    /**
     * Any failure is reported as a custom metric and swallowed, so the status keeps its previous
     * value and the bill screen counts as unseen.
     */
    public static void  setBillFtuStatusAsSeen( Context ctx) {
        try {
            SharedPreferences pref = ctx.getSharedPreferences(ShowBillFTU, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(ctx.getString(R.string.showBillFTU), "FTU_NONE");
            editor.commit();
        } catch (Exception ex){
            APMLogger.getInstance().addCustomMetrics(ex.getMessage(),1);
        }
    }
    public static void  setDocumentFtuStatusAsSeen( Context ctx) {
        try {
            SharedPreferences pref = ctx.getSharedPreferences(ShowDocumentFTU, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(ctx.getString(R.string.showDocumentFTU), "FTU_NONE");
            editor.commit();
        } catch (Exception ex){
            APMLogger.getInstance().addCustomMetrics(ex.getMessage(),1);
        }
    }
    /**
     * True only after setBillFtuStatusAsSeen has committed. A fresh install reads the default
     * status and gives false.
     */
    public static Boolean isShownBillFTU(Context ctx){
        if(getBillFtuStatus(ctx).equals("FTU_NONE"))
            return true;
        else
            return false;
    }
    public static Boolean isShownDocumentFTU(Context ctx){
        if(getDocumentFtuStatus(ctx).equals("FTU_NONE"))
            return true;
        else
            return false;
    }
}
