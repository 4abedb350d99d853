/*
 * Fetches a JSON app list from the backend with Volley and hands it to the calling Context, which
 * must implement AppsListener. fetchApps builds the URL and queues a GET. The reply is cached in a
 * preference, its privacy and ac links are copied into AppConfig, and its data array is parsed
 * with parseApps. Each outcome ends in one onAppsLoaded call: the parsed list on success, or null
 * after a network error, a parse error or an exception while queuing. The isExit flag is passed
 * through unchanged so the listener can tell which list arrived.
 */
package tools.soft.safegallerylock.splash.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.soft.safegallerylock.splash.common.AppConfig;
import tools.soft.safegallerylock.splash.model.AppInfo;

public class AppLoader {
    AppsListener listener;

    public interface AppsListener {
        void onAppsLoaded(ArrayList<AppInfo> items, boolean isExit);
    }

    /**
     * All or nothing: if any element lacks one of the three keys, the result is null rather than a
     * partial list. An empty array gives an empty list.
     */
    public ArrayList<AppInfo> parseApps(JSONArray array) {
        ArrayList<AppInfo> items = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AppInfo info = new AppInfo();
                info.setName(array.getJSONObject(i).getString("application_name"));
                info.setLink(array.getJSONObject(i).getString("application_link"));
                info.setIconLink(array.getJSONObject(i).getString("icon_link"));
                items.add(info);
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }


    public void fetchApps(final Context context, String path, final boolean isExit) {
        try {

            // A new request queue is created on every call.
            RequestQueue queue = Volley.newRequestQueue(context);

            // For example, the path "apps" with the default settings gives BASE_URL followed by
            // "apps/YOUR_APP_ID".
            String newUrl = AppConfig.BASE_URL + path + "/" + AppConfig.APP_ID;

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    newUrl, new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v splash", response.toString());
                                if (response != null) {
                                    if (isExit) {
                                        // The raw reply is cached before the links are read, so a
                                        // reply without privacy_link is still saved even though
                                        // the listener then receives null.
                                        AppConfig.putStringPref(context, "splash_json", response.toString());
                                    } else {
                                        AppConfig.putStringPref(context, "exit_json", response.toString());
                                    }
                                    AppConfig.privacyLink = response.getString("privacy_link");
                                    AppConfig.acLink = response.getString("ac_link");

                                    // getJSONArray throws when "data" is absent; the catch below
                                    // then reports null.
                                    JSONArray array = response.getJSONArray("data");
                                    if (array != null) {
                                        // Volley delivers this callback on the main thread, so the
                                        // listener can update views directly.
                                        listener = (AppsListener) context;
                                        listener.onAppsLoaded(parseApps(array), isExit);
                                    }
                                } else {
                                    listener = (AppsListener) context;
                                    listener.onAppsLoaded(null, isExit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (AppsListener) context;
                                listener.onAppsLoaded(null, isExit);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (AppsListener) context;
                    listener.onAppsLoaded(null, isExit);
                }
            });
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            listener = (AppsListener) context;
            listener.onAppsLoaded(null, isExit);
        }

    }

}
