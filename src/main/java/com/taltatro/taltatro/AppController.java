package com.taltatro.taltatro;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: keeps the one Volley request queue that both screens send through.
 */
public class AppController extends Application {
    private static final String SERVER = "https://taltatro.example";

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The system property "server.url", when set, takes the place of the server in every address.
     */
    public RequestQueue getRequestQueue() {
        // The queue is built once, on first use, so the property is read only then; setting it
        // later leaves this queue as it was.
        if (mRequestQueue == null) {
            final String server = System.getProperty("server.url");
            HurlStack stack = server == null ? null : new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    return url.startsWith(SERVER) ? server + url.substring(SERVER.length()) : url;
                }
            });
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
