/*
 * Posts a body the caller has already built and returns the reply text, using the same connect,
 * write and read steps as PostCall. postData is written as given in UTF-8, with no encoding or
 * joining.
 */
package com.mivizo.drchef;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostCallForStoredData {
    /**
     * Like PostCall, any failure returns the same error XML (Code "Error"), and a partly read body
     * is dropped.
     */
    public String performPostCall(String getURL, String postData) {
        URL url;
        String response = "";
        StringBuilder sbd = new StringBuilder();
        try {
            url = new URL(getURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 15 seconds, as in PostCall.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The whole body is logged at debug level before it is sent.
            Log.d(logTag,postData);
            writer.write(postData);
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            // Any status other than 200 is read from the error stream and returned as if it were a
            // normal reply.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                int i;
                while ((i = br.read()) != -1) {
                    sbd.append((char) i);
                }
                br.close();
                response = sbd.toString();
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                int i;
                while ((i = br.read()) != -1) {
                    sbd.append((char) i);
                }
                br.close();
                // The error body is returned as it is, so callers must inspect its content to tell
                // success from failure.
                response = sbd.toString();
            }
            conn.disconnect();
        } catch (Exception e) {
            response = "<root><response><Code>Error</Code><Desc>Request Time Out</Desc></response></root>";
            Log.e(logTag, e.toString());
        }
        return response;
    }
    /**
     * The field is declared after the method, which is fine: an instance field is set before any
     * method can run.
     */
    private String logTag = "PostingSD";
}
