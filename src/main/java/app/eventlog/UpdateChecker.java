package app.eventlog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obtabex.roadinventory.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Constructing this starts the version check at once. The result is handled in onPostExecute on
 * the UI thread.
 */
public class UpdateChecker {
    public Context context;

    public boolean fetched = false;

    public UpdateChecker(Context context) {
        this.context = context;
        String url = context.getResources().getString(R.string.http_version_url);
        // A malformed version URL only produces a toast, and no check runs.
        try {
            URL hostUrl = new URL(url);
            new VersionCheckTask().execute(hostUrl);
        } catch (Exception e) {
            e.printStackTrace();
            String error = "CheckForAppUpdate: " + e.toString();
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog offering to open the app's download page.
     */
    public final void showUpdateDialog() {
        // Show the dialog.
        AlertDialog.Builder messageBox = new AlertDialog.Builder(context);
        messageBox.setMessage(context.getResources().getString(R.string.update_available))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            // Opens the app download URL with ACTION_VIEW, which lets the system
                            // pick a viewer.
                            public void onClick(final DialogInterface dialog, final int which) {
                                Uri url = Uri.parse(context.getResources().getString(R.string.http_app_url));
                                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                                context.startActivity(intent);
                            }
                        }).setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
        messageBox.create().show();
    }

    /**
     * Defines request from http url and returns server response
     *
     * @param url {@link String}
     */
    public final String fetchVersionText(final String url) throws IOException {
        // On HTTP 200, returns the first line of the body and sets fetched. Any other status
        // returns "Response: <code>" and leaves fetched false. A failure after opening the
        // connection becomes IOException("Error connecting..."). A non-HTTP URL also throws.
        String versionText;
        URL requestedUrl = new URL(url);
        URLConnection urlConnection = requestedUrl.openConnection();
        Log.d("UpdateChecker", url);

        if (urlConnection instanceof HttpURLConnection) {
            try {
                HttpURLConnection connection = (HttpURLConnection) urlConnection;
                connection.setAllowUserInteraction(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    versionText = reader.readLine();
                    fetched = true;
                } else {
                    versionText = "Response: " + responseCode;
                }
            } catch (Exception ex) {
                throw new IOException("Error connecting...", ex);
            }
        } else {
            throw new IOException("Not a HTTP connection");
        }
        return versionText;
    }

    /**
     * Fetches the server version in the background and compares it with the installed one.
     */
    public class VersionCheckTask extends AsyncTask {
        public VersionCheckTask() {
        }

        // This is run in a background thread
        @Override
        public Object doInBackground(Object[] params) {
            // The constructor always passes a single URL here.
            URL url = (URL) params[0];

            try {
                return fetchVersionText(url.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                // fetched stays false, so onPostExecute shows this text as a toast.
                return "Error connecting...";
            }
        }

        // This is called in the ui thread within a handler
        // It is used to update the ui.
        @Override
        public void onPostExecute(Object result) {
            String versionServer = (String) result;

            // If the request succeeded, compare the server and local versions
            // Otherwise show the error in a toast
            if (fetched) {
                Toast.makeText(context, "HTTP_OK (200), version: " + versionServer, Toast.LENGTH_SHORT).show();
                // Write version of the server at log
                Log.d("UpdateChecker", "versionServer: " + versionServer);

                String versionLocal;

                // Dots are stripped and the versions are compared as whole integers. For example,
                // server "2.1.0" becomes 210 and local "2.0.5" becomes 205, so an update is
                // offered. An empty answer (a null first line) becomes "null", which fails as a
                // version below like any other text that is not numeric.
                versionServer = String.valueOf(versionServer).replace(".", "");

                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionLocal = pInfo.versionName;

                    // Write version of the device at log
                    Log.d("UpdateChecker", "versionLocal: " + versionLocal);

                    versionLocal = versionLocal.replace(".", "");

                    // A version that is not numeric throws NumberFormatException. It is only
                    // logged, and no dialog or toast follows.
                    int versionServerlInt = Integer.parseInt(versionServer);
                    Log.d("UpdateChecker", "versionServerlInt: " + versionServerlInt);

                    int versionLocalInt = Integer.parseInt(versionLocal);
                    Log.d("UpdateChecker", "versionLocalInt: " + versionLocalInt);
                    // Check version
                    if (versionServerlInt > versionLocalInt) {
                        showUpdateDialog();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.update_not_available), Toast.LENGTH_SHORT).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("UpdateChecker", e.getMessage());
                } catch (Exception e) {
                    Log.e("UpdateChecker", e.getMessage());
                }
            } else {
                // Shows either the error text or "Response: <code>".
                Toast.makeText(context, versionServer, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
