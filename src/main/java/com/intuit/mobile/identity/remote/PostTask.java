/*
 * Sends one JSON POST off the UI thread and reports the parsed reply. doInBackground ignores its
 * varargs and uses the URL and body given to the constructor. It writes the body, reads the whole
 * response into a JSONObject, hands it to ResponseHandler and then wakes one thread waiting on
 * IDBroker.syncToken. onPostExecute later passes the result to the callback on the UI thread. Any
 * failure along the way leaves the result null, and that null still reaches ResponseHandler and
 * the callback.
 */
package com.intuit.mobile.identity.remote;

import android.os.AsyncTask;
import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.mobile.identity.broker.IDBroker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PostTask extends AsyncTask<String, JSONObject, JSONObject> {

    private String mRestUrl = null;
    private String mRequestJSON = null;
    private RemoteServiceCallback mCallback = null;

    public PostTask(String restUrl, String requestJSON, RemoteServiceCallback callback){
        super();
        mRestUrl = restUrl;
        mRequestJSON = requestJSON;
        mCallback = callback;
    }

    /*
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    protected JSONObject doInBackground(String... urls) {
        JSONObject serviceResponse = null;
        HttpURLConnection httpUrlConnection = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            URL url = new URL(mRestUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Content-Type", "application/json");
            httpUrlConnection.setRequestProperty("Accept", "application/json");
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoInput(true);
            // The JSON payload is written as the request body, which needs output enabled.
            httpUrlConnection.setDoOutput(true);
            // The instrumentation hooks bracket opening the output stream; an IOException there is
            // reported as a network error and rethrown to the outer catch.
            InstrumentationCallbacks.requestAboutToBeSent(httpUrlConnection);
            OutputStream outputStream;
            try {
                outputStream = httpUrlConnection.getOutputStream();
                InstrumentationCallbacks.requestSent(httpUrlConnection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(httpUrlConnection, e);
                throw e;
            }
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            // getBytes uses the platform default charset.
            bufferedOutputStream.write(mRequestJSON.getBytes());
            bufferedOutputStream.flush();

            // HttpURLConnection throws an IOException here for error status codes, so such replies
            // yield a null result.
            bufferedInputStream = new BufferedInputStream(InstrumentationCallbacks.getInputStream(httpUrlConnection));
            String jsonSeviceResponse = convertStreamToString(bufferedInputStream);

            // An empty or non-object body throws JSONException, which is caught below.
            serviceResponse = new JSONObject(jsonSeviceResponse);

        } catch (Exception e) {
            Log.e("DIS-CLIENT", e.getLocalizedMessage());
        } finally {
            try {
                // The connection is disconnected before the streams are closed; an exception in
                // one step skips the later ones.
                if (httpUrlConnection != null)
                    httpUrlConnection.disconnect();
                if (bufferedOutputStream != null)
                    bufferedOutputStream.close();
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
            } catch (Exception e) {
                Log.e("DIS-CLIENT", e.getLocalizedMessage());
            }
        }
        // Runs on the background thread before the notify, so a waiting thread is woken only after
        // the handler has run.
        ResponseHandler.handleResponse(serviceResponse);

        // Synchronization with IDBroker
        synchronized (IDBroker.syncToken) { IDBroker.syncToken.notify(); }

        return serviceResponse;
    }

    /*
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    protected void onPostExecute(JSONObject serviceResponse) {
        JSONObject result = (isCancelled()) ? null : serviceResponse;
        // onSuccess is called for failures too, with null, so callbacks have to check for it.
        mCallback.onSuccess(result);
    }

    /**
     * helper to convert a stream into a string, one line at a time
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = r.readLine()) != null) {
                // readLine drops line endings, and each line is re-terminated with "\n", so a body
                // of "{}" becomes "{}\n", which JSONObject still accepts.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error the text read so far is returned.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    };
}
