/*
 * Android activity that downloads a survey definition from a REST server, shows it and posts the
 * user's answers back. onCreate parses request settings from the launching intent into params,
 * then DisplaySurveyAsyncTask fetches the definition by HTTP GET off the main thread and
 * displaySurvey parses it with Gson, sets up the toolbar and hands the survey to a SurveyWidget.
 * The widget reports through the lister callback, and sendSurvey builds a Response that
 * SurveyResponseSubmitAsyncTask posts. onSurveyComplete sets the result and finishes. The
 * definition text is kept in surveyDef and saved in instance state, so a recreated activity
 * redraws without downloading again.
 */
package com.intuit.mobile.sdk.survey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.intuit.mobile.sdk.survey.types.Entries;
import com.intuit.mobile.sdk.survey.types.Response;
import com.intuit.mobile.sdk.survey.types.Survey;
import com.intuit.mobile.sdk.survey.wrappers.NpsIntentWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;

import com.google.gson.JsonParseException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Implements AppCompatCallback so the AppCompatDelegate created in onCreate can install a support
 * Toolbar on this plain Activity; the callback methods at the end do nothing.
 */
public class DisplaySurvey extends Activity implements AppCompatCallback {

    private static final String LOG_TAG = "DisplaySurvey";
    int maxRatingId;
    /**
     * Settings parsed from the launching intent in onCreate; every getter below and both HTTP
     * calls read from it, so it must be set before any task runs.
     */
    NpsIntentWrapper.RequestParams params;
    /**
     * Holds the server's parsed reply under POST_SURVEY_RESPONSE; it is set only after a
     * successful post and returned as result data with RESULT_OK.
     */
    Intent postSurveyResponseIntent;
    private Gson gson = new Gson();
    /**
     * Spinner shared by both background tasks; each task's onPreExecute replaces it with a new
     * one, and onPause or onPostExecute dismisses it.
     */
    protected ProgressDialog progressDialog;
    /**
     * Created and given onCreate before any content view is set, then used to install the toolbar
     * as the support action bar.
     */
    private AppCompatDelegate delegate;
    /**
     * Parsed definition, set by getSurveyObject and read by submitSurveyResponse for the survey id
     * in the post URL.
     */
    private Survey survey;
    /**
     * Raw JSON last passed to displaySurvey; saved in onSaveInstanceState and reused in onCreate
     * to skip the download.
     */
    private String surveyDef = null;

      /*
     * Customized listener to listen events fired from Survey widget.
     */

      SurveyNPSWidgetListerner lister = new SurveyNPSWidgetListerner() {

        // Reached from the toolbar navigation button; ends the activity with RESULT_CANCELED and
        // no result data.
        @Override
        public void back() {
            onSurveyComplete(RESULT_CANCELED);
        }

          // Called by the widget when the user sends; with isValid false a toast asks for the
          // mandatory answers and the activity stays open for correction.
          @Override
        public void sendSurvey(boolean isValid, Entries entries) {
            if (!isValid) {
                Log.e(LOG_TAG, "Error in user response. Invalid answer found !");
                Toast.makeText(DisplaySurvey.this, R.string.product_survey_answer_mandatory, Toast.LENGTH_SHORT).show();
                return;
            }

            // The response carries the widget's entries plus the request settings copied below.
            Response response = new Response();
            response.setEntries(entries);
            // A null or empty participant id is replaced by the current time in Date.toString()
            // text form, so the response always carries some id.
            String currentParticipantId=getParticipantId();
            if(currentParticipantId==null || "".equals(currentParticipantId)) {
				 currentParticipantId = new Date().toString();
			}
            response.setParticipantId(currentParticipantId);

            // The locale is copied only when it has non-blank text; the other fields below are
            // copied whenever they are non-null, even if empty.
            if(params.locale!=null && params.locale.trim().length()>0) {
            	response.setLocale(params.locale);
            	
            }
            if(params.applicationVersion !=null){
                response.setApplicationVersion(params.applicationVersion);
            }
            if(params.releaseVersion !=null) {
            	response.setReleaseNumber(params.releaseVersion);
            }
            if(params.ipAddress !=null) {
            	response.setIpAddress(params.ipAddress);
            }
            if(params.flavor !=null) {
            	response.setFlavor(params.flavor);
            }
            if(params.sku !=null) {
            	response.setSku(params.sku);
            }

              if(params.eoc != null) {
                  response.setEoc(params.eoc);
              }

            // Serialized with Gson and logged at warning level before it is handed to the
            // background task.
            String surveyResponse = gson.toJson(response);
            Log.w(LOG_TAG, surveyResponse);
            // Submission runs on a background task. The activity finishes with RESULT_OK when that
            // task's post succeeds, else with RESULT_CANCELED.
            SurveyResponseSubmitAsyncTask task = new SurveyResponseSubmitAsyncTask();
            task.execute(surveyResponse);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate must exist and receive onCreate before any content view or toolbar is set
        // through it.
        delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);
        NpsIntentWrapper wrapper = new NpsIntentWrapper();
        // All request settings come from the intent extras, parsed by NpsIntentWrapper.
        params = wrapper.parseIntent(getIntent());
        setRequestedOrientation(params.screenOrientation);

        // Only the DIALOG type changes the theme; every other type keeps the current one.
        switch (params.type) {
            case DIALOG:
                setTheme(android.R.style.Theme_Dialog);
                break;
        default:
            break;
        }
        // The layout must be in place before displaySurvey, which looks up the toolbar, scroll
        // view and send button by id.
        setContentView(R.layout.product_survey_root_rel_layout);
        delegate.setContentView(R.layout.product_survey_root_rel_layout);
        // First launch: download with survey id, locale and participant id, in the order
        // DisplaySurveyAsyncTask reads them.
        if (savedInstanceState == null) {
            DisplaySurveyAsyncTask task = new DisplaySurveyAsyncTask();
            task.execute(this.getSurveyId(), this.getLocale(), this.getParticipantId());
        } else {
            // Recreated activity: reuse the saved definition when one was stored, else download it
            // again.
            surveyDef = savedInstanceState.getString("surveyDef");
            if (surveyDef == null) {
                DisplaySurveyAsyncTask task = new DisplaySurveyAsyncTask();
                task.execute(this.getSurveyId(), this.getLocale(), this.getParticipantId());
            } else {
                // Errors from a saved definition are only printed; the screen then stays without a
                // visible toolbar or send button.
                try {
                    displaySurvey(surveyDef);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Display Survey Widget and its corresponding view to window.
     * <p>
     * This functions requires Survey defintion produced from server.
     *
     * @param surveyDef survey definition in JSON format
     * @throws Exception if the survey is invalid or has no questions
     */
    private void displaySurvey(String surveyDef) throws Exception {
        // The text is stored before any check, so even a definition that fails below is saved in
        // instance state.
        this.surveyDef = surveyDef;
        // Null or empty input, as when the download failed, logs and returns without building any
        // UI.
        if (surveyDef == null || "".equals(surveyDef)) {
            Log.e(getPackageName(), "Null/Empty survey defnintion");
            return;
        }
        // getSurveyObject also assigns the survey field that the post URL needs later.
        survey = getSurveyObject(surveyDef);
        if (survey == null) {
            throw new IllegalArgumentException("Invalid Survey");
        }
        // A definition must hold a non-empty question list; a missing questions object or list
        // counts as empty and throws.
        if (survey.getQuestions() == null || survey.getQuestions().getQuestions() == null || survey.getQuestions()
                .getQuestions().size() == 0) {
            throw new Exception("No questions available for given survey id");
        }

        // Toolbar, scroll view and send button come from product_survey_root_rel_layout, set in
        // onCreate.
        Toolbar actionBar = (Toolbar) findViewById(R.id.tool_bar);
        delegate.setSupportActionBar(actionBar);
        actionBar.setVisibility(View.VISIBLE);
        // The title style is resolved through Util.getStyleRID by style name with
        // params.packageName, passing the library's own style as the default.
        actionBar.setTitleTextAppearance(this, Util
                .getStyleRID(this, params.packageName, "product_survey_tool_bar_titletext", R.style.product_survey_tool_bar_titletext));
        // Start and end content insets are both 50 pixels.
        actionBar.setContentInsetsAbsolute(50, 50);
        // Each style is read for this single attribute, so index 0 of the resulting TypedArray
        // holds its drawable.
        int icon = android.R.attr.drawable;
        TypedArray typedArray = obtainStyledAttributes(Util
                .getStyleRID(this, params.packageName, "product_survey_toolbar_navigation", R.style.product_survey_toolbar_navigation),
                new int[]{icon});
        actionBar.setNavigationIcon(typedArray.getDrawable(0));
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == lister) {
                    lister.sendSurvey(false, null);
                } else {
                    lister.back();

                }

            }
        });
        // Each TypedArray is recycled once its drawable has been read.
        typedArray.recycle();
        TypedArray typedArray1 = obtainStyledAttributes(Util
                .getStyleRID(this, params.packageName, "product_survey_toolbar_icon", R.style.product_survey_toolbar_icon), new int[]{icon});
        actionBar.setLogo(typedArray1.getDrawable(0));
        actionBar.setTitle(survey.getTitle());

        typedArray1.recycle();

        ScrollView canvas = (ScrollView) findViewById(R.id.product_survey_scroll_view);
        // The widget gets the survey, the callback and the request settings before
        // initUIComponents builds its views for the scroll view.
        SurveyWidget surveyWidget = new SurveyWidget(this);
        surveyWidget.setSurvey(survey);
        surveyWidget.setListerner(lister);
        surveyWidget.setRequestParams(this.params);
        Log.d(LOG_TAG, params.hiddenFieldsList + "");
        surveyWidget.initUIComponents(canvas);
        canvas.addView(surveyWidget.getView());
        // The send button stays hidden until a survey with questions is shown, then is handed to
        // the widget.
        Button sendButton = (Button) findViewById(R.id.product_survey_send);
        sendButton.setVisibility(View.VISIBLE);
        surveyWidget.setSendButton(sendButton);

    }


    /**
     * Convert Survey Defintion in JSON format to Java Object for processing the same.
     *
     * @param surveyJson survey definition in JSON format
     * @return the parsed survey
     */
    private Survey getSurveyObject(String surveyJson) {
        // Gson throws a JsonSyntaxException on malformed text, which reaches the caller's catch; a
        // null result is treated by displaySurvey as an invalid survey.
        survey = gson.fromJson(surveyJson, Survey.class);
        return survey;
    }

    private String getSurveyId() {
        return params.surveyID;
    }

    /**
     * Requests append /surveys/<id> to this base URL.
     */
    private String getServerURL() {
        return params.surveyURL;
    }

    private String getLocale() {
        return params.locale;
    }

    private String getParticipantId() {
        return params.participantID;
    }

    /**
     * Sent unchanged as the Authorization header on both the GET and the POST.
     */
    private String getApiKey() {
        return params.apiKey;
    }

    /**
     * Fetch Survey Defintion from Server
     *
     * @param sId survey id
     * @return the survey definition
     */
    private String getSurvey(String sId) throws Exception {
        // Fetches without locale or participant id.
        return this.getSurvey(sId, null, null);

    }

    private String getSurvey(String sId, String locale, String participantId) throws Exception {
        // Rejects a null or empty id before any network work.
        if (sId == null || "".equals(sId)) {
            throw new IllegalArgumentException("Null/Empty Survey Id");
        }
        try {
            return this.getSurveyDefinition(sId, locale, participantId);
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * HTTP Call to Survey Server
     *
     * @param surveyId survey id
     * @return the survey definition returned by the server
     * @throws ClientProtocolException
     * @throws IOException if the server gives no response or an error code
     */
    private String getSurveyDefinition(String surveyId, String locale, String participantId) throws ClientProtocolException, IOException {
        if (surveyId == null || "".equals(surveyId)) {
            throw new IllegalArgumentException("Invalid Survey Id");
        }
        // A fresh client per call; its connection manager is shut down in the finally block, so it
        // serves this one request.
        DefaultHttpClient httpClient = getClient();
        // Example: id 42, participant "a b" and locale en_US give
        // <serverURL>/surveys/42?participantId=a+b&locale=en_US, since URLEncoder turns the space
        // into a plus.
        String url = getServerURL() + "/surveys/" + surveyId;
        boolean prm = false;
        if (participantId != null && participantId.trim().length() != 0) {
            url += "?participantId=" + URLEncoder.encode(participantId, "UTF-8");
            prm = true;
        }
        // The locale is appended without URL encoding, with "&" when participantId came first and
        // "?" otherwise.
        if (locale != null) {
            url += (prm ? "&" : "?") + "locale=" + locale;
        }

        HttpGet getRequest = new HttpGet(url);
        getRequest.setHeader("Accept", "application/json; charset=UTF-8");
        getRequest.setHeader("Authorization", getApiKey());

        try {
            HttpResponse response = httpClient.execute(getRequest);
            if (response == null) {
                Log.d(getPackageName(), "HTTP no Response!!");
                throw new IOException("HTTP No Response");
            }
            StatusLine statusLine = response.getStatusLine();
            String returnValue = null;
            // Status codes are checked by first digit: 404 becomes "404", starts with "4" and
            // throws, while 200 or 302 pass on to the body read. Without a status line the check
            // is skipped.
            if (statusLine != null) {
                String statusLineCode = Integer.toString(response.getStatusLine().getStatusCode());
                if (statusLineCode.startsWith("4") || statusLineCode.startsWith("5")) {
                    throw new IOException("Host returned error code " + statusLineCode);
                }
            }

            // A reply with no body is also treated as an error.
            if (response.getEntity() == null) {
                Log.d(getPackageName(), statusLine.toString());
                throw new IOException(statusLine.toString());
            }
            returnValue = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(getPackageName(), "HTTP " + (statusLine != null ? statusLine.getStatusCode() : "NoStatusLine#noCode")
                    + " - Returning value:" + returnValue);
            return returnValue;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Submit Survey Response to Survey REST server.
     *
     * @param surveyResponse survey response in JSON format
     * @return the server's reply
     * @throws ClientProtocolException
     * @throws IOException if the server gives no response or an error code
     */
    private String submitSurveyResponse(String surveyResponse) throws ClientProtocolException, IOException {
        if (surveyResponse == null || "".equals(surveyResponse)) {
            throw new IllegalArgumentException("Invalid Response Data");
        }
        DefaultHttpClient httpClient = getClient();
        // Uses the survey field set by displaySurvey, so a definition must have been shown before
        // any post.
        HttpPost httpPost = new HttpPost(getServerURL() + "/surveys/" + survey.getId() + "/responses");
        httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
        httpPost.setHeader("Accept", "application/json; charset=UTF-8");
        httpPost.setHeader("Authorization", getApiKey());
        StringEntity params = new StringEntity(surveyResponse, "UTF-8");
        httpPost.setEntity(params);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            String returnValue = null;
            if (response == null) {
                Log.d(getPackageName(), "HTTP no Response!!");
                throw new IOException("HTTP No Response");
            }
            StatusLine statusLine = response.getStatusLine();
            // Same first-digit rule as the GET: any 4xx or 5xx code throws.
            if (statusLine != null) {
                String statusLineCode = Integer.toString(response.getStatusLine().getStatusCode());
                if (statusLineCode.startsWith("4") || statusLineCode.startsWith("5")) {
                    throw new IOException("Host returned error code " + statusLineCode);
                }
            }

            if (response.getEntity() == null) {
                Log.d(getPackageName(), statusLine.toString());
                throw new IOException(statusLine.toString());
            }
            returnValue = EntityUtils.toString(response.getEntity(), "UTF-8");
            // The reply JSON is parsed into Response and stored in the intent that
            // onSurveyComplete returns with RESULT_OK; a parse failure throws JsonParseException,
            // which the submit task catches.
            postSurveyResponseIntent = new Intent();
            postSurveyResponseIntent.putExtra("POST_SURVEY_RESPONSE", postSurveyResponse(returnValue));
            // Only the first 200 characters are logged: a 500-character reply logs 200, a
            // 50-character one logs all 50.
            Log.d(getPackageName(), "HTTP " + (statusLine != null ? statusLine.getStatusCode() : "NoStatusLine#noCode")
                    + " - Returning value:" + returnValue.substring(0, Math.min(200, returnValue.length())));
            return returnValue;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private Response postSurveyResponse(String responseJson) {
        return gson.fromJson(responseJson, Response.class);
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset and expect-continue off, so a POST body
     * is sent without waiting for a 100 Continue reply.
     */
    public DefaultHttpClient getClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");

        params.setBooleanParameter("http.protocol.expect-continue", false);
        // registers schemes for both http and https
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // http on port 80 and https on port 443 are the only schemes registered.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        // Hostnames are matched with the Apache library's browser-compatible verifier.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }

    /**
     * Only RESULT_OK returns postSurveyResponseIntent as data; any other code returns null data.
     * Either way the activity finishes.
     */
    private void onSurveyComplete(final int resultCode) {
        if (resultCode != RESULT_OK) {
            setResult(resultCode, null);
        } else {
            setResult(resultCode, postSurveyResponseIntent);
        }
        DisplaySurvey.this.finish();
    }

    /**
     * The back key counts as cancelling the survey.
     */
    @Override
    public void onBackPressed() {
        onSurveyComplete(RESULT_CANCELED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    /**
     * Dismissing here keeps the spinner from staying attached to a window that is leaving the
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Saving the raw definition lets onCreate redraw the survey without a download; null is saved
     * when nothing was shown yet.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("surveyDef", surveyDef);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    private String convertInputStreamToString(InputStream inputStream) {
        return null;
    }

    /**
     * Downloads the survey definition on a background thread and shows it on the main thread when
     * done.
     */
    private class DisplaySurveyAsyncTask extends AsyncTask<String, Void, String> {

		/*
         * Input Params
		 * index 0 = Survey Id
		 * index 1 = Locale
		 * index 2 = Participant Id
		 * 
		 * Output Params : Survey Definition
		 */

        @Override
        protected String doInBackground(String... params) {
            // The three values listed above are read by index, so callers pass all three.
            if (params == null || params.length == 0) {
                throw new IllegalArgumentException("Invalid input to DisplaySurvey Async Task");
            }
            String surveyId = params[0];
            String locale = params[1] != null ? params[1] : null;
            String participantId = params[2] != null ? params[2] : null;

            String result = null;
            // On any failure the activity is finished with RESULT_CANCELED and null is returned.
            try {
                result = getSurvey(surveyId, locale, participantId);
            } catch (Exception e) {
                onSurveyComplete(RESULT_CANCELED);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String surveyJSON) {
            super.onPostExecute(surveyJSON);
            try {
                // A null result hits displaySurvey's empty check and builds nothing.
                displaySurvey(surveyJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new spinner replaces the shared field each time a task starts.
            progressDialog = new ProgressDialog(DisplaySurvey.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.product_survey_please_wait));
            progressDialog.show();
        }

    }

    /**
     * Posts the serialized response on a background thread and ends the activity with the outcome.
     */
    private class SurveyResponseSubmitAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if (params == null || params.length == 0) {
                throw new IllegalArgumentException("Invalid input to DisplaySurvey Async Task");
            }
            String surveyRequest = params[0];
            String result = null;
            // Network and parse errors are printed and leave the result null.
            try {
                result = submitSurveyResponse(surveyRequest);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String surveyJSON) {
            super.onPostExecute(surveyJSON);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // A failed post (no reply, an error code, no body or a reply that does not parse)
            // leaves the result null and finishes with RESULT_CANCELED and no data.
            onSurveyComplete(surveyJSON != null ? RESULT_OK : RESULT_CANCELED);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DisplaySurvey.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.product_survey_please_wait));
            progressDialog.show();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
    }
}
