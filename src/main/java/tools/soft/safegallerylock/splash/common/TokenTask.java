/*
 * Registers with the backend in the background. It posts a form carrying APP_ID and a fixed
 * device_token to a tools endpoint under BASE_URL, reads the reply as JSON, and stores a true
 * "token" boolean preference when the reply's status is true. The result goes only to that
 * preference: onPostExecute adds nothing, and every failure after the request is silently
 * absorbed.
 */
package tools.soft.safegallerylock.splash.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenTask extends AsyncTask<String, Void, Void> {

    /**
     * Built when the task object is created, so a later change to BASE_URL does not reach an
     * existing task.
     */
    private String tokenUrl = AppConfig.BASE_URL + "Gstore/tools";
    InputStream inputStream;
    JSONObject response;
    int statusCode;
    Context context;

    public TokenTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String[] params) {

        // execute must be given at least one string; params[0] is only logged and is not sent.
        Log.i("Token", params[0]);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(tokenUrl);
        HttpResponse httpResponse = null;
        try {
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("app_id", AppConfig.APP_ID));
            listParams.add(new BasicNameValuePair("device_token", "DEMO"));
            httpPost.setEntity(new UrlEncodedFormEntity(listParams));
            httpResponse = httpClient.execute(httpPost);
            // The status code is stored, but the body is parsed whatever its value.
            statusCode = httpResponse.getStatusLine().getStatusCode();

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            return null;
        }
        try {
            inputStream = httpResponse.getEntity().getContent();

            // readLine drops line ends, so lines are joined without separators; JSON needs no
            // whitespace between tokens.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(sb);
            }
            inputStream.close();
            String json = sb.toString();
            try {
                response = new JSONObject(json);
                Log.e("token: ", " " + response);
                if (response != null) {
                    // A missing status key throws into the empty catch, and a false status also
                    // leaves the preference unchanged.
                    if (response.getBoolean("status")) {
                        AppConfig.putBooleanPref(context, "token", true);
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // read or parse failures are ignored
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

}
