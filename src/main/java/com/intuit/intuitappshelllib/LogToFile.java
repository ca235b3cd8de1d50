/*
 * Buffers log messages in memory while a static debug flag is on, and appends them to a text file
 * in an export folder on external storage when flushed. Callers get the one shared instance from
 * getInstance and queue text with putInLogFile. They may ask for storage permission through
 * getWritePermissions, then call flushFileLogs to write the buffer and empty it. Every public
 * method does nothing while isDebug is false.
 */
package com.intuit.intuitappshelllib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

public class LogToFile
{

    /**
     * Checked first by every public method; while false, queued messages are dropped and no file
     * is touched.
     */
    private static boolean isDebug;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LogToFile logToFile = null;
    /**
     * Messages queued since the last flush that completed.
     */
    private LinkedList<String> logsUnlogged = new LinkedList<String>();
    private final String TAG = LogToFile.class.getSimpleName();
    private final String DEFAULT_SHELL_FILE_NAME = "ShellFile.txt";

    private LogToFile(){}


    public static LogToFile getInstance()
    {
        if(logToFile == null)
        {
            logToFile = new LogToFile();
        }
        return logToFile;
    }


    /**
     * Joins the prefix and the message with ": ", so ("Net", "timeout") queues "Net: timeout".
     */
    public void putInLogFile(String preAppendString, String message)
    {
        if(isDebug)
        {
            putInLogFile(preAppendString + ": " + message);
        }

    }
    public void putInLogFile(String message)
    {
        if(isDebug)
        {
            logsUnlogged.add(message);
        }

    }

    /**
     * Asks for the permission, with request code 1, only when it is not already granted; the
     * user's answer comes back through the activity's permission-result callback.
     */
    public void getWritePermissions(Activity activity)
    {
        if(isDebug)
        {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            int permission = ActivityCompat.checkSelfPermission(activity, PERMISSIONS[0]);


            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                // We don't have permission, so prompt the user
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
            }
        }

    }

    public void flushFileLogs()
    {
        if(isDebug)
        {
            // Uses ShellFile.txt as the file name inside the export folder.
            flushFileLogs(DEFAULT_SHELL_FILE_NAME);
        }

    }
    public void flushFileLogs(String fileNameString)
    {
        if(isDebug)
        {

            FileWriter writer = null;

            try
            {
                Log.i(TAG, "Calling flushFileLogs with External Storage Directory:  " + Environment.getExternalStorageDirectory());
                // The folder AppShellExport sits directly under the external storage root.
                String exportDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "AppShellExport";

                File file = new File(exportDir);
                if (!file.exists())
                {
                    boolean makeSuccess = file.mkdirs();
                    // On failure the method returns with the buffer intact. The log line names the
                    // file, not the folder.
                    if (!makeSuccess)
                    {
                        Log.i(TAG, "Failed to create " + fileNameString);
                        return;
                    }

                }


                File fileExport = new File(file, fileNameString);
                if(!fileExport.exists())
                {
                    // createNewFile returns false when the file was created between the exists
                    // check and this call, so that case also returns early.
                    boolean createSuccess = fileExport.createNewFile();
                    if (!createSuccess)
                    {
                        Log.i(TAG, "Failed to create " + fileNameString);
                        return;
                    }
                }


                // Opens in append mode, so text from earlier flushes stays in the file.
                writer = new FileWriter(fileExport, true);
                // Skips null entries and ends each message with a blank line.
                for (String msgOfIntrest : logsUnlogged)
                {
                    if (msgOfIntrest != null)
                        writer.write(msgOfIntrest + "\n\n");
                }

                // Clears the buffer only after every message is written. If a write throws, the
                // buffer is kept, and messages written before the failure are written again on the
                // next flush.
                logsUnlogged.clear();
                writer.flush();


            } catch (Throwable e)
            {
                // Any failure is only printed, and the method returns normally.
                e.printStackTrace();
            } finally
            {
                // Writer is null when an early return or exception came before it was opened.
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }

    }
}
