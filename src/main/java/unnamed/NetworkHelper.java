/*
 * Builds one Volley POST per call, adds fixed headers plus the current language, and queues it on
 * a queue made lazily and then reused. Volley calls back on the main thread with either the parsed
 * JSON object or an error reduced to message, HTTP status and body text.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Talks to the app's API server: POSTs to base address + /api/ + action and hands the JSON reply,
 * or the failure, to a NetworkService.
 */
public class NetworkHelper {

    public interface NetworkService {
        void onSuccess(JSONObject jsonObject);

        /** statusCode is -1 and errorBody null when there was no HTTP reply at all. */
        void onError(String message, int statusCode, String errorBody);
    }

    private final Context context;
    private RequestQueue requestQueue;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /** The server's base address, a setting in the string resources. */
    public String getBaseUrl() {
        return context.getString(R.string.server_url);
    }

    public void request(String action, NetworkService service) {
        // The address is plain concatenation of the base, "/api/" and action, so a leading slash
        // in action would give a double slash; the null JSON argument posts no body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getBaseUrl() + "/api/" + action, null,
                service::onSuccess,
                error -> {
                    int statusCode = -1;
                    String errorBody = null;
                    if (error.networkResponse != null) {
                        statusCode = error.networkResponse.statusCode;
                        // Status and raw body exist only when the server did answer, such as a 500
                        // whose body the caller can parse for its own message.
                        errorBody = error.networkResponse.data == null ? null : new String(error.networkResponse.data);
                    }
                    // String.valueOf turns a null message into the text "null" rather than passing
                    // null on.
                    service.onError(String.valueOf(error.getMessage()), statusCode, errorBody);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Identifies the app on every request by its package name and a fixed version
                // string.
                headers.put("code-key", context.getPackageName());
                headers.put("version", "1.0.0");
                headers.put("Accept-Language", LocaleHelper.getLanguage(context));
                return headers;
            }
        };
        if (requestQueue == null) {
            // Made on first use: RegStepTwo only reads the base address and has a queue of its own.
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }
}
