/*
 * Fetches a survey definition over HTTP on a background thread and passes the raw response text to
 * the hosting activity. onCreate starts a DummyTask, and its onPreExecute shows a spinner dialog.
 * doInBackground then calls getSurvey, which checks the arguments and hands off to
 * getSurveyDefinition to build the URL and read the body. onPostExecute or onCancelled closes the
 * dialog and reports through TaskCallbacks. The retained fragment shares mCallbacks and
 * progressDialog with the task, so attach and detach decide whether results reach an activity.
 */
package com.intuit.mobile.sdk.survey;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class TaskFragment extends Fragment {

  private DummyTask mTask;
  private ProgressDialog progressDialog;
  
  /**
   * Implemented by the hosting activity. It gets onPreExecute once the dialog is shown,
   * onPostExecute with the response text on success, and onCancelled with code 0 when the fetch
   * threw.
   */
  interface TaskCallbacks {
    void onPreExecute();
    void onPostExecute(String surveyDefString);
    void onCancelled(int code);
  }

  /**
   * Set in onAttach and cleared in onDetach. Every task callback checks it for null, so results
   * that arrive while no activity is attached are dropped.
   */
  private TaskCallbacks mCallbacks;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The activity must implement TaskCallbacks, otherwise this cast throws ClassCastException
    // during attach.
    mCallbacks = (TaskCallbacks) activity;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Only an Activity context is taken as the callback target, and the cast still requires it to
    // implement TaskCallbacks.
    if (context instanceof Activity){
      mCallbacks = (TaskCallbacks) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps this fragment and its running task across configuration
    // changes. onCreate therefore runs once and the fetch is not restarted, while the new activity
    // is picked up again through onAttach.
    setRetainInstance(true);
    mTask = new DummyTask();
    mTask.execute("tc4ba3pj","en","survey.user@mail.example", "https://surveys.example/api/v3","Intuit_APIKey intuit_apikey=YOUR_API_KEY");
  }

  @Override
  public void onDetach() {
    // Dismissed here so the dialog does not stay tied to the activity being detached.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    super.onDetach();
    mCallbacks = null;
  }
  
  /**
   * A null or empty surveyId, or a null surveyBaseUrl, raises IllegalArgumentException before any
   * network work. Otherwise the result and any exception of getSurveyDefinition pass straight
   * through.
   */
  private String getSurvey(String surveyId, String locale, String participantId,String surveyBaseUrl,String surveyHeaderAuth) throws Exception {
    String surveyDefString = null;
    if(surveyId == null || "".equals(surveyId) || surveyBaseUrl ==null || "".equals(surveyBaseUrl.trim().length())){
      throw new IllegalArgumentException("Null/Empty Survey Id");
    }
    
    try {
      surveyDefString = getSurveyDefinition(surveyId, locale, participantId,surveyBaseUrl,surveyHeaderAuth);
    } catch (Exception e) {
      throw e;
    }

    return surveyDefString;
  }
  
  /**
   * Builds a new client with its own thread-safe connection manager on every call, with plain
   * sockets on port 80 and SSL sockets on 443. getSurveyDefinition creates one per request.
   */
  public DefaultHttpClient getClient(){
    HttpParams params = new BasicHttpParams();
    
    // HTTP/1.1 with UTF-8 content, no expect-continue, standard http/https schemes.
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, "utf-8");
    
    params.setBooleanParameter("http.protocol.expect-continue", false);

    SchemeRegistry schReg = new SchemeRegistry();
    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    schReg.register(new Scheme("https", sslSocketFactory, 443));
    ThreadSafeClientConnManager conManager = new ThreadSafeClientConnManager(params, schReg);
    
    return new DefaultHttpClient(conManager, params);
  }

  private String getSurveyDefinition(String surveyId, String locale,
      String participantId,String surveyBaseUrl,String surveyHeaderAuth) throws ClientProtocolException,
      IOException {
    String strResponse = null;
    if(surveyId == null || "".equals(surveyId)){
      throw new IllegalArgumentException("Invalid Survey Id");
    }
    final DefaultHttpClient httpClient = getClient();
    boolean isQueryParamPresent = false;
    // For base B, id abc, participant p and locale en this yields
    // B/surveys/abc?participantId=p&locale=en. A blank participant skips that parameter, so locale
    // then opens the query with ?.
    String surveyURL = surveyBaseUrl + "/surveys/" + surveyId;
    if (participantId != null && (participantId.trim().length() != 0)) {
      surveyURL += "?participantId=" + participantId;
      isQueryParamPresent = true;
    }
    if (locale != null) {
      surveyURL += (isQueryParamPresent ? "&" : "?") + "locale=" + locale;
    }
    final HttpGet httpGet = new HttpGet(surveyURL);
    httpGet.setHeader("Accept", "application/json; " + "charset=UTF-8");
    httpGet.setHeader("Authorization", surveyHeaderAuth);


    final HttpResponse response = InstrumentationCallbacks.execute(httpClient, httpGet);
    StatusLine statusline = null;

    if (response == null) {
      final String noResp = "HTTP no Response!!";
      Log.d(getActivity().getPackageName(), noResp);
      throw new IOException(noResp);
    }
    statusline = response.getStatusLine();
    if (statusline != null) {

      // 4xx and 5xx responses are errors
      String statusCodeStr = Integer.toString(response.getStatusLine().getStatusCode());
      // For 404 the string "404" starts with 4 and the request fails; 2xx and 3xx codes go on to
      // the body check.
      if (statusCodeStr.startsWith("4") || statusCodeStr.startsWith("5")) {
        throw new IOException("Host returned error code " + statusCodeStr);
      }
    }
    // A response with no entity is reported as an IOException carrying the status line.
    if (response.getEntity() == null) {

      Log.d(getActivity().getPackageName(), statusline.toString());
      throw new IOException(statusline.toString());
    }
    
    // The body is decoded as UTF-8 and returned unparsed, reaching callers as surveyDefString.
    strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
    
    Log.d(getActivity().getPackageName(),
        "HTTP " + (statusline != null ? statusline.getStatusCode() : "NoStatusLine#noCode")
            + " - Returning value:" + strResponse);
    return strResponse;
  }

  /**
   * Takes five positional string arguments in this order: survey id, locale, participant id, base
   * URL and Authorization header value. It returns the response body.
   */
  private class DummyTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(final String... params) {
      // A null or empty argument array throws IllegalArgumentException before any position is
      // read.
      if (params == null || params.length == 0) {
        throw new IllegalArgumentException("Invalid input to DisplaySurvey Async Task");
      }
      String surveyId = params[0];
      // Param 1 : Locale
      // Param 2 : Participant Id
      String locale = null;
      if(params[1] != null){
        locale = params[1];
      }
      String participantId = null;
      if(params[2] != null){
        participantId = params[2];
      }
      String surveyBaseUrl = params[3];
      String surveyHeaderAuth = params[4];
      String surveyDefString;
      try {
        surveyDefString = getSurvey(surveyId, locale, participantId,surveyBaseUrl,surveyHeaderAuth);
      } catch (Exception e) {
          // Cancelling hands the failure to onCancelled, which runs on the UI thread.
          cancel(false);
          // This null never reaches onPostExecute, because a cancelled AsyncTask runs onCancelled
          // in its place.
          surveyDefString = null;
      }
      return surveyDefString;
    }
    
    /**
     * Runs on the UI thread after a failed fetch and closes the dialog before telling the
     * activity, with code 0.
     */
    @Override
    protected void onCancelled(){
       if (progressDialog != null && progressDialog.isShowing()) {
         progressDialog.dismiss();
       }
       if (mCallbacks != null) {
         mCallbacks.onCancelled(0);
       }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. The dialog is dismissed when the task ends
        // or is cancelled, or in onDetach.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog
            .setMessage(TaskFragment.this.getResources().getString(R.string.product_survey_please_wait));
        progressDialog.show();
        if (mCallbacks != null) {
          mCallbacks.onPreExecute();
        }
      }
    
    /**
     * Runs on the UI thread with the response body, closing the dialog before the activity
     * receives the text.
     */
    @Override
    protected void onPostExecute(String surveyDefString) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if (mCallbacks != null) {
        mCallbacks.onPostExecute(surveyDefString);
      }
    }
  }

}
