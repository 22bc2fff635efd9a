/*
 * Sends one HTTP request and returns the response body as UTF-8 text. With method 2 the name/value
 * pairs are form-encoded into a POST body; any other method value leaves HttpURLConnection on its
 * default GET and ignores params. The body is read in 4096-byte chunks into memory. Any
 * IOException, from connecting, writing or reading, is printed and turned into a null result, so
 * callers must handle null. The connection is disconnected on both paths.
 */
package com.dravalia.lordshivaringtone;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Makes the HTTP calls for the song list.
 */
public class ServiceHandler {

    /**
     * POST (method 2) sends params form-encoded; any other method is a plain GET. Returns the
     * response body, or null when the call fails.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        // Declared outside the try so the finally block can tell whether openConnection was
        // reached before disconnecting.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (method == 2) {
                StringBuilder form = new StringBuilder();
                if (params != null) {
                    for (NameValuePair pair : params) {
                        // '&' goes only between pairs, so pairs a=1 and b=2 give "a=1&b=2" with no
                        // leading or trailing separator.
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        // URLEncoder turns a space into '+', so "Evening Bell" is sent as
                        // "Evening+Bell".
                        form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }
                }
                connection.setRequestMethod("POST");
                // Must be set before getOutputStream, which otherwise throws a ProtocolException
                // and so ends in the null result.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws here for an error status such as 404, so error pages also
            // give null rather than their body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at the end of the stream, so a short read just loops again.
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
