/*
 * Sends form-encoded POST requests and returns the reply body as a string. performPostCall builds
 * the body from a map with getPostDataString and writes it. It then reads the normal stream or the
 * error stream depending on the status code, so a non-200 body comes back just like a success. Any
 * exception, including a timeout, turns into a fixed XML error reply.
 */
package com.mivizo.drchef;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PostCall {
    private String logTag = "Post Call";
    public String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        URL url;
        String response = "";
        StringBuilder sbd = new StringBuilder();
        try {
            url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 15 seconds, and either case reaches the catch
            // block.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String Post_Data= getPostDataString(postDataParams);
            Log.d(logTag,Post_Data);
            writer.write(Post_Data);
            writer.flush();
            // Closing the writer ends the request body; getResponseCode then sends the request and
            // waits for the reply.
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            // Only 200 counts as success, so a 201 or 204 reply is read from the error stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                int i = 0;
                // The body is read one char at a time through the buffer, using the platform's
                // default charset.
                while ((i = br.read()) != -1) {
                    sbd.append((char) i);
                }
                br.close();
                response = sbd.toString();
            } else {
                // getErrorStream can return null when there is no error body, which throws here
                // and yields the error XML.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                int i = 0;
                while ((i = br.read()) != -1) {
                    sbd.append((char) i);
                }
                br.close();
                response = sbd.toString();
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.e(logTag, e.toString());
            // Callers get this same reply for every failure, so they cannot tell a timeout from
            // any other error.
            response = "<root><response><Code>Error</Code><Desc>Request Time Out</Desc></response></root>";
        }
        return response;
    }

    /**
     * Joins key=value pairs with & in HashMap iteration order, which may not be insertion order;
     * for example {a: "x y"} becomes a=x+y. A null key or value throws, and performPostCall turns
     * that into the error XML.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
