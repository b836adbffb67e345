/*
 * Copies the bytes at a URL into a file stream supplied by the caller, buffering both sides,
 * reading until the end of the stream and returning whether the copy finished.
 */
package com.mivizo.drchef;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {
	
	private static String myTag = "StackSites";
	static final int POST_PROGRESS = 1;

	/**
	 * Never throws: an IOException is logged and false is returned, and the file may then hold
	 * partial data.
	 */
	public static boolean DownloadFromUrl(String DownloadUrl, FileOutputStream fileOutput) {
           try {
				// Overwrites the shared static log tag on every call, so after the first call
				// every log line uses "Downloader".
				myTag = "Downloader";
				Log.d(myTag, DownloadUrl);
			   
               // A malformed URL throws MalformedURLException, a subclass of IOException, so it
               // also ends in false.
               URL url = new URL(DownloadUrl);

               URLConnection ucon = url.openConnection();
               InputStream inputStream = ucon.getInputStream();
               BufferedInputStream inputBuffer = new BufferedInputStream(inputStream);

			   BufferedOutputStream outputBuffer = new BufferedOutputStream(fileOutput);

               byte[] data = new byte[1024];
               int current = 0;
               
               // read returns -1 only at end of stream; writing only current bytes keeps a short
               // last chunk, e.g. 300 of 1024, from adding stale bytes.
               while ((current = inputBuffer.read(data)) != -1) {
            	   outputBuffer.write(data, 0,current);
               }
               outputBuffer.flush();
			   // Closing the buffer also closes the caller's FileOutputStream once the copy
			   // succeeds.
			   outputBuffer.close();
			   inputBuffer.close();
               
           } catch (IOException e) {
               Log.d(myTag, "Error: " + e);
               return false;
           	}
           return true;
	}
}
