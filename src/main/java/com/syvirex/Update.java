/*
 * Checks a remote JSON document for a newer release of the app. CheckForUpdate starts
 * InfoUpdateTask only when Utils.isOnline reports a connection; the task downloads the document
 * off the UI thread, reads "edver", "gmver" and an optional "dl", and compares "edver" with the
 * installed versionName through Version.compareTo. When the online version is newer it fills the
 * static fields and posts MainActivity.Act.UpdateFound to the UI thread. Results are handed over
 * only through these static fields, and the task's Boolean result.
 */
package com.syvirex;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Update {

    public static String FSGameVersion="1.6.1";
    public static String OnlineGameVersion;
    public static boolean HasUpdate=false;
    public static String OnlineVersion;
    public static String DownloadURL;

    public static void CheckForUpdate() {
        // When offline no task is started and the static fields keep their earlier values.
        if(Utils.isOnline()) {
            new InfoUpdateTask().execute();
        }
    }

    public static class InfoUpdateTask extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Cleared first so that any exception raised before "dl" is read leaves an empty
            // download address.
            DownloadURL="";
            HttpClient httpclient = new DefaultHttpClient();
            try {
                // The request address is kept Base64-encoded and decoded into a string just before
                // the GET is built.
                HttpGet get=new HttpGet(new String(Base64.decode("aHR0cDovL3JvYm90OTcwNi5naXRodWIuaW8vRlNTRS9hcHBfdmVyLmpzb24=",Base64.DEFAULT)));
                HttpResponse response = httpclient.execute(get);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    String responseString = out.toString();
                    out.close();
                    // An empty body skips parsing and the method falls through to return false.
                    if (responseString != null && responseString.length() > 0) {
                        JSONObject data=new JSONObject(responseString);
                        String onlineVer=data.getString("edver");
                        String onlineGameVer=data.getString("gmver");
                        // DownloadURL is set from the document even when no newer version is
                        // found.
                        if(data.has("dl")) DownloadURL=data.getString("dl");
                         else DownloadURL="";
                        String ver= MainActivity.Act.getPackageManager().getPackageInfo(MainActivity.Act.getPackageName(), 0).versionName;
                        Version curEdVer=new Version(ver);
                        Version onlineEdVer=new Version(onlineVer);
                        // Only a strictly newer online version counts; an equal or older one
                        // leaves HasUpdate untouched and returns false.
                        if (onlineEdVer.compareTo(curEdVer) > 0) {
                            HasUpdate=true;
                            Update.OnlineVersion=onlineVer;
                            Update.OnlineGameVersion=onlineGameVer;
                            // doInBackground runs on a worker thread, so the activity callback
                            // must be posted to the UI thread.
                            MainActivity.Act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.Act.UpdateFound();
                                }
                            });
                            return true;
                        }
                    }
                }
                else {
                    // The body stream is closed before throwing so the connection is released; the
                    // IOException carries the status reason phrase and is caught below.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
            catch (Exception e) { e.printStackTrace(); }
            finally { httpclient.getConnectionManager().shutdown(); }
            // Reached on a non-OK status, an empty body, a version that is not newer, or any
            // exception.
            return false;
        }
    }
}
