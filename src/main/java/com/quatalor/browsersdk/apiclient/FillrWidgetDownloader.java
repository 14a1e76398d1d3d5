/*
 * Downloads a widget's text over HTTP GET and returns it only when the server answers 200 and the
 * body passes the checksum check in FillrWidgetResponse. When the params ask for authentication,
 * it sends a Basic Authorization header, but only over https. The body may be gunzipped first, and
 * the checksum header is then passed along with it. Any other status or any caught exception gives
 * null. The stream and the connection are released in finally.
 */
package com.quatalor.browsersdk.apiclient;

import android.util.Base64;

import com.quatalor.browsersdk.BrowserSDKLogger;
import com.quatalor.browsersdk.model.FillrWidgetAuth;
import com.quatalor.browsersdk.model.FillrWidgetParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class FillrWidgetDownloader {

    public static String getContent(String urlToDownload, FillrWidgetParams fillrWidgetParams) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            URL url = new URL(urlToDownload);

            urlConnection = (HttpURLConnection) url.openConnection();

            // The read timeout is 10 s and the connect timeout is 15 s. A timeout throws, is
            // caught below, and the method returns null.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            // Because gzip is requested, the body may arrive compressed, so Content-Encoding is
            // checked before reading.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");

            if (fillrWidgetParams != null && fillrWidgetParams.isUseAuth()) {

                // Credentials are refused for non-https URLs. The thrown exception is caught
                // below, so nothing is sent and null is returned.
                if (!urlToDownload.toLowerCase().startsWith("https")) {
                    throw new Exception("Please use a secure content URL");
                }

                FillrWidgetAuth auth = fillrWidgetParams.getWidgetAuth();
                String userPass = auth.getUsername() + ":" + auth.getPassword();
                // NO_WRAP keeps the encoded value on a single header line. For example, "u:p"
                // becomes "Basic dTpw".
                String basicAuth = "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
                urlConnection.setRequestProperty("Authorization", basicAuth);
            }

            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    in = urlConnection.getInputStream();

                    String encoding = urlConnection.getHeaderField("Content-Encoding");
                    if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                        in = new GZIPInputStream(in);
                    }

                    // The checksum header may be null. The response object compares it with the
                    // SHA-1 of the body as read.
                    FillrWidgetResponse fillrWidgetResponse = new FillrWidgetResponse(in, urlConnection.getHeaderField("x-amz-meta-checksum_source"), fillrWidgetParams);
                    return fillrWidgetResponse.getWidgetString();

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // There is no break, so this falls through to default and the method returns
                    // null after logging.
                    BrowserSDKLogger.Companion.e("Un-authorized Widget");

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // in is the outermost stream (the gzip wrapper when one was added), so closing it also
            // closes the underlying connection stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Reached for any status other than 200 and after any caught exception.
        return null;
    }

}
