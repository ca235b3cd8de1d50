// Stand-in for AppDynamics' InstrumentationCallbacks (not served by any registry): the calls that the
// agent's build step would have woven in. Each one hands on to the real listener or connection;
// the request callbacks record nothing and send nothing.
package com.appdynamics.eumagent.runtime;

import android.view.View;
import android.widget.AdapterView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public final class InstrumentationCallbacks {

    private InstrumentationCallbacks() {
    }

    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnFocusChangeListenerCalled(View view, View.OnFocusChangeListener listener) {
        view.setOnFocusChangeListener(listener);
    }

    public static void setOnItemClickListenerCalled(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(listener);
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static void requestAboutToBeSent(URLConnection connection) {
    }

    public static void requestSent(URLConnection connection) {
    }

    public static void requestHarvestable(URLConnection connection) {
    }

    public static void networkError(URLConnection connection, IOException error) {
    }
}
