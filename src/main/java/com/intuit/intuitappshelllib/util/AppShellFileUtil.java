/*
 * Reads an asset file, found by joining a folder and a file name, into a UTF-8 string.
 */
package com.intuit.intuitappshelllib.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AppShellFileUtil {


    /**
     * Returns null instead of throwing on an IOException, after printing its stack trace.
     */
    public static String readFileFromAssets(String folderName,String fileName,Context context) {

        try {
            InputStream is = readFileFromAssetsAsInputStream(folderName, fileName,context);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer, "UTF-8");
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public static InputStream readFileFromAssetsAsInputStream(String folderName,String fileName, Context context) throws IOException {
        // Concatenates with no separator, so folderName must end with a slash: "config/" plus
        // "a.json" opens "config/a.json".
        return context.getAssets().open(folderName + fileName);
    }

}
