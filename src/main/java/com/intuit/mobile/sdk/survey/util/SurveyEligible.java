package com.intuit.mobile.sdk.survey.util;

import android.content.Intent;
import android.net.Uri;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.mobile.sdk.survey.wrappers.SurveyEligibleIntentWrapper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The finalization of this class is to provide information about
 * whether the user is eligible to give the survey or not. This is
 * based on the response code from server.
 */
public final class SurveyEligible {
	
	
	/**
	 * Is survey eligible.
	 * 
	 * @param serverURL
	 *            the base URL of the survey server
	 * @param surveyId
	 *            the unique id of survey
	 * @param surveyLocale
	 *            the locale of the survey, may be null
	 * @param participantId
	 *            the id of the participant, may be null or empty
	 * @param apiKey
	 *            the value sent as the Authorization header
	 * 	
	 * @return the intent containing the error code ,error messge and survey eligible status,
	 *         or null if the status is not handled or the request failed. 
	 */
	public static Intent isSurveyEligible(String serverURL,
			String surveyId,
			String surveyLocale,
			String participantId,
			String apiKey) 
	{
		// surveyId is rejected only when null or exactly empty, so a whitespace-only id passes.
		// serverURL and apiKey are also rejected when blank after trimming. This check runs before
		// the try block, so the exception reaches the caller.
		if (!(surveyId != null) || ((surveyId.equals(""))) ||
				(!(serverURL  != null) || ((serverURL.trim().equals(""))) ||
				(!(apiKey != null) || ((apiKey.trim()).equals(""))))) {
	
			throw new IllegalArgumentException("Invalid Survey Id or SurveyURL or APIKey");
		} 
		DefaultHttpClient httpClient = getClient();
		// For example, serverURL "base" and surveyId "42" give "base/surveys/42". A serverURL
		// ending in "/" yields a double slash.
		String surveyURL = serverURL + Constant.SURVEY_RESOURCE + "/" +	surveyId;
		boolean isQueryParameterPresent = false;		
		// participantId is added only when it is not blank, URL-encoded. locale is appended as
		// given.
		if (participantId != null && participantId.trim().length() != 0) {
			isQueryParameterPresent  = true;
			surveyURL += "?participantId=" + Uri.encode(participantId);
		}		
		// locale is added whenever it is non-null, even if empty. It is joined with "&" or "?"
		// depending on whether participantId came first, for example
		// "base/surveys/42?participantId=p1&locale=en".
		if (surveyLocale != null) {
			if(isQueryParameterPresent)
				surveyURL +="&";
			else
				surveyURL +="?";
			
			surveyURL +="locale=" + surveyLocale;
		} 	
		SurveyEligibleIntentWrapper responseWrapper = new  SurveyEligibleIntentWrapper();
	
		SurveyEligibleIntentWrapper.ResponseParams paramContent = null;
		try {		
			HttpGet getRequest = new HttpGet(surveyURL);
			getRequest.setHeader(Constant.ACCEPT, Constant.APPLICATION_JSON);
			// apiKey is sent unchanged as the whole Authorization header value.
			getRequest.setHeader(Constant.AUTHORIZATION, apiKey);
			
			HttpResponse response = null;                         
			response = InstrumentationCallbacks.execute(httpClient, getRequest);
			
			// A missing response or status line becomes an IOException, which the catch below
			// turns into a null result.
			if (null==response) throw new IOException("HTTP No Response");
			if (null==response.getStatusLine()) throw new IOException("HTTP No Status Code");

			// The code is compared as text by prefix. Any 4xx maps to "not live" and any 5xx to a
			// host error. For three-digit codes, "204" and "200" match only those exact codes.
			String status = Integer.toString(response.getStatusLine().getStatusCode());
		
			if (status.startsWith("4")) {             
				paramContent = responseWrapper. new ResponseParams ( status, 
								"Survey is not live",  false); //survey is not live				
				return responseWrapper.getIntent(paramContent);
			} else if (status.startsWith("5")) {
				paramContent = responseWrapper. new ResponseParams ( status, 
						"Host returned error code", false); //other error
				return responseWrapper.getIntent(paramContent);

			} else if (status.startsWith("204")) {
                 //no survey content
				paramContent = responseWrapper. new ResponseParams ( status, 
							"No Survey Content",  false); //no survey content		
				return responseWrapper.getIntent(paramContent);

			} else if (status.startsWith("200")) {
                // http success codes
				paramContent = responseWrapper. new ResponseParams ( status, 
						"participant is eligible for survey",  true); /*success code */
		
				return responseWrapper.getIntent(paramContent);

			} else {			   
			   // Every other status, such as 201 or 3xx, returns null, the same as a failed
			   // request.
			   return null;
			}

		} catch (Exception e) {

			// Network and parsing failures are swallowed here, so callers see null rather than an
			// exception.
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Builds a new client on each call, with HTTP/1.1, UTF-8, and expect-continue off so the
	 * request is sent without waiting for a 100 Continue reply. http is mapped to port 80 and
	 * https to port 443, with the browser-compatible hostname verifier.
	 */
	private static DefaultHttpClient getClient()
	{
	    HttpParams params = new BasicHttpParams();

	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "utf-8");
	    params.setBooleanParameter("http.protocol.expect-continue", false);

	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
	    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	    
	    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

	    
	    ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

	    return new DefaultHttpClient(manager, params);
	}
}
