package com.zendedor.teradownloader.Utils.Helpers.Verification;

import android.app.Activity;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**This class is used to check url , in order to verify that a file exists at the link
 *
 */
public class VerifyURL {

    /**
     * Must be set before verify is called, since the callback is invoked without a null check.
     */
    public void setOnVerificationFinich(OnVerificationFinich onVerificationFinich) {
        this.onVerificationFinich = onVerificationFinich;
    }

    private OnVerificationFinich onVerificationFinich;

    public void verify(Activity activity, String url){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean verify = false;
                String status;
                long size = 0;
                HttpURLConnection connection = null;
                try {
                    URL u = new URL(url);
                    connection = (HttpURLConnection)u.openConnection();
                    connection.setDoInput(true);
                    // HEAD asks only for headers, so the file body is not downloaded.
                    connection.setRequestMethod("HEAD");
                    connection.connect();
                    // getHeaderField ignores the case of the header name. With an error status the
                    // length is the error page's, not the file's, so it is not read.
                    String sLength = connection.getHeaderField("content-Length");
                    Log.d("MAIN", "link length: "+sLength);
                    if (sLength != null && connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                        size = Long.parseLong(sLength);
                    }

                    // A missing, zero or unparsable length, or an error status, counts as not
                    // verified.
                    if (size > 0){
                        verify = true;
                        status = "Successful";
                    }
                    else {
                        status = "Invalid url";
                    }
                } catch (Exception e) {
                    // On any failure verify stays false and the status carries the exception
                    // message.
                    status = "Exep: "+e.getMessage();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copies into final locals because the UI Runnable may capture only effectively
                // final values.
                boolean finalVerify = verify;
                String finalStatus = status;
                long finalSize = size;
                // The callback runs on the activity's UI thread so it can touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onVerificationFinich.onVerificationFinish(finalVerify, finalStatus, finalSize);
                    }
                });
            }
        });
        thread.start();
    }
}
