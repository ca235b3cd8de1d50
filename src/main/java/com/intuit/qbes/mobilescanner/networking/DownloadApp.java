/*
 * Checks a remote configuration for a newer app version, fetches the update package through the
 * Android DownloadManager and later opens the downloaded file with a view intent. fetchAppUpdate
 * stores the context in mContext and starts AppUpdate, whose callback onFetchAppUpdate decides
 * whether to call DownloadData; onFetchAppUpdate, DownloadData and hasPreviousDownloadFailed read
 * mContext, so fetchAppUpdate has to run before them. The enqueued download id and a downloaded
 * flag are kept through Utilities, so fileExists, removeDownload and launchAppUpdate all act on
 * the most recently stored download. isOneDay and timeDiff gate an action to once per 24 hours
 * using hour counts kept in shared preferences.
 */
package com.intuit.qbes.mobilescanner.networking;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.logging.APMLogger;

import java.io.File;
import java.util.Date;

/**
 * Class exposes methods to check download status and download AppLink.
 */
public class DownloadApp implements AppUpdate.AppUpdateCallback{
  /**
   * Result of the last storage check; only getExternalStorageState writes it.
   */
  boolean mExternalStorageAvailable = false;
  /**
   * Minimum gap in hours that timeDiff requires before it reports a new day.
   */
  private static final int time = 24;
  private Context mContext;
  /**
   * Name of the SharedPreferences file; each launch time inside it is keyed by the text of a
   * string resource.
   */
  private String  LaunchTime = "Launch_Time";
  /**
   * Milliseconds in one hour, so epoch milliseconds divided by it gives whole hours since the
   * epoch.
   */
  private long divider = 3600000;
  /**
   * Hour count most recently saved by isOneDay.
   */
  private long hourTime = 0;

  /**
   *
   * @param uri, url to Download
   * @param context, owner
   * @return downloadId
   */
  public long DownloadData(Uri uri, Context context) {
    long downloadReference;

    DownloadManager downloadManager = (DownloadManager) context
      .getSystemService(Context.DOWNLOAD_SERVICE);

    // Title and description come from string resources and show in the system download
    // notification.
    DownloadManager.Request request = new DownloadManager.Request(uri);

    request.setTitle(context.getString(R.string.app_name_download));

    request.setDescription(context.getString(R.string.download_desc));
    try {
      // A destination is set only when storage is mounted writable; otherwise the request keeps
      // the DownloadManager default location. Any exception here is reported and the download
      // still goes ahead.
      if (getExternalStorageState()) {
        File direct = new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.folder));
        // mkdir creates only the last folder level, and only when it is absent.
        if (!direct.exists()) {
          direct.mkdir();
        }

        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.folder), context.getString(R.string.app_name_download))));

      }
    }catch (Exception e){
      APMLogger.getInstance().reportException(null,e);
    }


    // Clearing the previous download first keeps the stored reference pointing at a single
    // download.
    removeDownload(mContext);

    // Enqueue a new download and save the referenceId
    downloadReference =  downloadManager.enqueue(request);
    // The saved id is what fileExists, removeDownload and launchAppUpdate look up later.
    Utilities.setDownloadReference(downloadReference,mContext);
    return downloadReference;
  }

  /**
   *
   * @return check for the availability of external storage
   */
  private boolean getExternalStorageState() {
    // Only MEDIA_MOUNTED counts as available; read-only and every other state give false.
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      mExternalStorageAvailable = true;

    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      mExternalStorageAvailable = false;
    } else {
      mExternalStorageAvailable = false;
    }
    return mExternalStorageAvailable;
  }



  /**
   * Launch App
   *
   * @param context
   */
  public void launchAppUpdate(Context context) {
    try{
      DownloadManager downloadManager = (DownloadManager) context
        .getSystemService(Context.DOWNLOAD_SERVICE);
      // The data URI is DownloadManager's URI for the stored id and the MIME type comes from a
      // resource; NEW_TASK is set so the activity can start from a context that is not an
      // Activity. Any failure, such as no matching activity, is reported instead of thrown.
      Intent promptInstall = new Intent(Intent.ACTION_VIEW)
        .setDataAndType(downloadManager.getUriForDownloadedFile(Utilities.getDownloadReference(context)),
          context.getString(R.string.launch_path));
      promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(promptInstall);
    }catch(Exception e){
      APMLogger.getInstance().reportException(null,e);
    }
  }


  /**
   * Checks if file exists
   */
  public boolean fileExists(Context context) {
    DownloadManager downloadManager = (DownloadManager) context
            .getSystemService(Context.DOWNLOAD_SERVICE);
    // DownloadManager returns null here when the id is unknown or the download has not finished
    // successfully, which leaves the result false.
    Uri uriForDownloadedFile = downloadManager.getUriForDownloadedFile(Utilities.getDownloadReference(context));
    boolean isExists = false;

    if (uriForDownloadedFile != null) {
      try {
        // Opening a read descriptor proves the file is still reachable; any exception, including a
        // null descriptor, yields false.
        context.getContentResolver().openFileDescriptor(uriForDownloadedFile, "r").close();
        isExists = true;
      } catch (Exception e) {
        isExists = false;
      }
    }
    return isExists;
  }

  /**
   * Removing Downloaded file
   */
  public void removeDownload(Context context) {
    // The DownloadManager entry is removed only when its file is readable, but the downloaded flag
    // is reset either way.
    if (fileExists(context)) {
      DownloadManager downloadManager = (DownloadManager) context
        .getSystemService(Context.DOWNLOAD_SERVICE);
      downloadManager.remove(Utilities.getDownloadReference(context));

    }
    Utilities.updateIsDownloaded(false,context);

  }

  public void fetchAppUpdate(Context context){
    Log.e("AppU", "on fetch");
    mContext  = context;
    AppUpdate appUpdate = new AppUpdate();
    appUpdate.FetchAppUpdate(context,this);
  }

  @Override
  public void onFetchAppUpdate(int appVersion, String downloadUrl) {
    Log.e("AppU","fetch response");
    // Goes on when the server version is newer than the stored one, or equals it but was never
    // downloaded. Example: stored 10, server 11 proceeds; stored 11, server 11, installed 10, flag
    // false retries.
    if( appVersion > Utilities.getStoredVersionCode(mContext) || hasPreviousDownloadFailed(appVersion)) {
      Utilities.updateAppVersionCode(appVersion,mContext);
      // When checkPlayServices is false the package is downloaded directly; otherwise the version
      // is only marked as downloaded.
      if (!Utilities.checkPlayServices(mContext)) {
        Uri uri = Uri.parse(downloadUrl);
        Utilities.updateIsDownloaded(false, mContext);
        DownloadData(uri, mContext);
      } else {
        Utilities.updateIsDownloaded(true,mContext);
      }
    }
  }


  /**
   * Getting the status of last download
   * @return the status of last download
   */
  public Integer getLastDownloadStatus(Context context){
    // The query has no filter, so the value comes from the first row DownloadManager returns; with
    // no rows or no service the result stays null.
    Integer status = null;
    // Get a DownloadQuery object.
    DownloadManager.Query downloadQuery = new DownloadManager.Query();
    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    if(downloadManager != null && context != null) {
      Cursor cursorQuery = downloadManager.query(downloadQuery);

      if (cursorQuery != null) {
        if (cursorQuery.moveToFirst()) {
          status = cursorQuery.getInt(cursorQuery.getColumnIndex(DownloadManager.COLUMN_REASON));
        }
      }
      if (cursorQuery != null) {
        cursorQuery.close();
      }
    }

    return status;
  }

  /**
   * Check if Previous attempt to download of update has failed
   * @param appStoreVersionCode, App version code from the urlRequest
   * @return True if previous attempt of download has failed
   */
  public boolean hasPreviousDownloadFailed(int appStoreVersionCode){
    // All three must hold: the flag says not downloaded, the server code equals the stored code,
    // and that code is above the installed version.
    if(!Utilities.getIsDownloaded(mContext) &&
            appStoreVersionCode ==  Utilities.getStoredVersionCode(mContext) &&
            appStoreVersionCode > Utilities.currentAppVersionCode(mContext)) {
      return true;
    }else{
      return false;
    }

  }

  public long getLaunchTime(int stringId,Context context){
    SharedPreferences appUpdateLaunchTime;
    appUpdateLaunchTime =  context.getSharedPreferences(LaunchTime, 0);
    // Returns 0 when nothing was saved, so the first timeDiff sees a huge gap and returns true.
    return  appUpdateLaunchTime.getLong(context.getString(stringId),0);

  }

  public void updateLaunchTime(long time , int stringId,Context context){
    SharedPreferences appUpdateLaunchTime;
    SharedPreferences.Editor preferencesEditor ;

    appUpdateLaunchTime =  context.getSharedPreferences(LaunchTime,0);
    preferencesEditor = appUpdateLaunchTime.edit();
    preferencesEditor.putLong(context.getString(stringId),time);
    // commit writes synchronously before returning.
    preferencesEditor.commit();
  }

  public boolean isOneDay(int stringId,Context context){
    // Saving the current hour makes later calls return false until another 24 hours pass.
    if(timeDiff(stringId,context)) {
      Date date = new Date();
      hourTime = (date.getTime()/divider);
      updateLaunchTime(hourTime,stringId,context);

      return true;
    }
    return false;

  }

  public boolean timeDiff(int stringId,Context context) {
    Date date = new Date();
    // Example: stored 480000, current 480023 gives 23, below 24, so false; at 480024 the result is
    // true.
    long currentTime = (date.getTime()/divider);

    long storedTime = getLaunchTime(stringId,context);
    long diffHours = currentTime - storedTime;

    if (diffHours < time) {
      return false;
    }

    return true;
  }
}
