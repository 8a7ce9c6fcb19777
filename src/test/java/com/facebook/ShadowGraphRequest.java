package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Facebook SDK's Graph requests on the JVM's HttpURLConnection (for tests whose @Config
 * instruments com.facebook): the SDK puts every connection in chunked streaming mode, which
 * Android's HttpURLConnection ignores for a GET while the JVM's then fails the GET ("cannot write
 * to a URLConnection"); so connections are made as the SDK makes them, without that mode.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
