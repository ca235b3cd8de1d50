/*
 * Runs one HTTPS GET off the main thread and passes the outcome to a completion callback. The
 * constructor fixes the URL and callback. execute passes an optional header map, which
 * doInBackground applies before it reads the body, headers and status code into a Result. Any
 * exception during the request becomes a Result that holds only that exception. onPostExecute
 * sends exception results to onFailure and every other Result, whatever its status code, to
 * onSuccess; as with any AsyncTask, each instance can be executed only once.
 */
package com.intuit.intuitappshelllib.util;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * An asynchronous task which performs a GET request and reports the result.
 */
public class NetworkEngineTask extends AsyncTask<Map<String, String>, Void, NetworkEngineTask.Result> {
    /**
     * Receives the Result on success or an AppShellError on failure; onPostExecute invokes it, so
     * it runs on the main thread.
     */
    private final ICompletionCallback mICompletionCallback;

    private final URL mUrl;
    private static final String TAG = "NetworkEngineTask";

    /**
     * Constructor
     * @param url URL we want to hit
     */
    public NetworkEngineTask(ICompletionCallback<Result> completionCallback, URL url) {
        mICompletionCallback = completionCallback;
        mUrl = url;
    }

    @Override
    protected Result doInBackground(Map<String, String>... headersMap) {
        // Declared outside the try so the finally block can disconnect it even when a later step
        // throws.
        HttpsURLConnection urlConnection = null;
        Result result;
        try {
            Logger.logDebug(TAG, "doInBackground : mUrl" + mUrl);

            // The cast means only HTTPS URLs work; an http URL fails here with a
            // ClassCastException, which the outer catch turns into an exception Result.
            urlConnection = (HttpsURLConnection) mUrl.openConnection();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //Enables TLS v1.2 when creating SSLSockets on older devices
                setupTLSv12Support(urlConnection);
            }

            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // A read may stall for up to 20 seconds and connecting may take up to 25 seconds
            // before a timeout exception ends the request.
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(25000);

            // execute(headers) always passes a one-element array, so index 0 exists; a null map
            // there just means no extra headers are set.
            Map<String, String> requestHeaders = headersMap[0];
            if(requestHeaders != null) {
                for(String headerName : requestHeaders.keySet()) {
                    urlConnection.setRequestProperty(headerName, requestHeaders.get(headerName));
                }
            }

            // The body is read before the headers and status code, so a failure while reading it
            // skips the remaining steps and yields an exception Result.
            String payload = getResponsePayloadAsString(urlConnection);
            InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
            Map<String, List<String>> responseHeaders = urlConnection.getHeaderFields();
            InstrumentationCallbacks.requestSent(urlConnection);
            InstrumentationCallbacks.requestHarvestable(urlConnection);
            InstrumentationCallbacks.requestAboutToBeSent(urlConnection);
            int responseCode;
            // An IOException from getResponseCode is reported to the instrumentation as a network
            // error, then rethrown so the outer catch still builds an exception Result.
            try {
                responseCode = urlConnection.getResponseCode();
                InstrumentationCallbacks.requestSent(urlConnection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(urlConnection, e);
                throw e;
            }
            InstrumentationCallbacks.requestHarvestable(urlConnection);
            result = new Result(payload, responseHeaders, responseCode);
        } catch (Exception e) {
            // Every failure, including a failed cast or a timeout, is captured in a Result rather
            // than thrown, so the callback always receives an outcome.
            Logger.logError(TAG, "Exception in HTTP URL connection: " + e.getMessage());
            result = new Result(e);
        } finally {
            // Disconnects only after every read is done; the Result keeps the payload string and
            // header map already taken from the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Installs a TLS 1.2 socket factory; if the factory cannot be built, the error is only logged
     * and the request continues with the connection's default factory.
     */
    private void setupTLSv12Support(HttpsURLConnection urlConnection) {
        try {
            urlConnection.setSSLSocketFactory(new TLSV12SocketFactory());

        } catch (KeyManagementException | NoSuchAlgorithmException exception) {
            Log.w(TAG, "Failed to set up TLS v1.2 SocketFactory", exception);
        }
    }

    /**
     * Helper method to get a string from the response input stream
     * @param connection connection
     * @return response payload
     * @throws IOException IOException
     */
    private String getResponsePayloadAsString(HttpURLConnection connection) throws IOException {
        // Decodes the body as UTF-8 line by line and appends a newline after each line, so a body
        // "a\r\nb" becomes "a\nb\n"; a null stream gives an empty string.
        InputStream is = null;
        try {
            is = InstrumentationCallbacks.getInputStream(connection);
            if (is != null) {
                StringBuilder sbInputStream = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line;
                while ((line = br.readLine()) != null) {
                    sbInputStream.append(line).append("\n");
                }

                //close the input stream
                is.close();
                return sbInputStream.toString();
            }
            return "";
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }


    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // Exception results go to onFailure with the URL and exception message in the error text;
        // all other results, including 4xx or 5xx codes, go to onSuccess for the caller to judge.
        if (result.mException != null) {
            Logger.logDebug(TAG, "Exception thrown");
            AppShellError error = new AppShellError("com.intuit.IntuitShell.shell", AppShellErrorCodes.AppShellErrorCode.NetworkRequestError.getValue(), "Exception thrown: " + mUrl + ": " + result.mException.getMessage());
            mICompletionCallback.onFailure(error);
        } else {
            mICompletionCallback.onSuccess(result);
        }
    }

    /**
     * Result for the task. Represents the response from server
     */
    public class Result {
        /**
         * Exactly one of the two constructors fills these: either the exception alone, or payload,
         * headers and code; on the exception path mResponseCode stays -1 and the other fields stay
         * null.
         */
        public String mResponsePayload = null;
        public Map<String, List<String>> mResponseHeaders = null;
        public int mResponseCode = -1;
        public Exception mException = null;

        public Result(Exception exception) {
            mException = exception;
        }

        public Result(String payload, Map<String, List<String>> headers, int code) {
            mResponsePayload = payload;
            mResponseHeaders = headers;
            mResponseCode = code;
        }
    }
}
