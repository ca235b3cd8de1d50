package com.intuit.qbes.mobilescanner.Errors;

import com.android.volley.VolleyError;

/**
 * Error represents that we are running out of memory while handling Volley Network request.
 */
public class OutOfMemoryVolleyError extends VolleyError {

}
