package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Asks an ipinfo-style service for the address this device is seen from, through the proxy of the
 * proxy_host/proxy_port settings when one is set. The service address is the "ipinfo_url" setting.
 */
public class IpInfoClient {
    public static final String URL_KEY = "ipinfo_url";
    public static final String DEFAULT_URL = "https://ipinfo.io/json";

    public final Context context;

    /**
     * Receives the service's JSON answer, or a description of why there is none.
     */
    public interface IpInfoCallback {
        void onError(String error);

        void onSuccess(JSONObject result);
    }

    public IpInfoClient(Context context) {
        this.context = context;
    }

    /**
     * Sends one GET to the service; the callback runs on the main thread.
     */
    public void requestIp(final IpInfoCallback callback) {
        ExtendedHttpStack extendedStack = new ExtendedHttpStack();
        RequestQueue queue;
        if (extendedStack.isEnabled(context)) {
            queue = Volley.newRequestQueue(context, extendedStack);
        } else {
            queue = Volley.newRequestQueue(context);
        }

        String url = TorrentiumUtils.getStringPreference(URL_KEY, DEFAULT_URL, context);
        queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(String.valueOf(error));
                    }
                }));
    }
}
