package com.intuit.qbes.mobilescanner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shared by the warehouse models and lists: the server's dates and the shown ones.
 */
public class MSUtils {

    public static final SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static final SimpleDateFormat MMddyyyyFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
}
