// Stand-in for the app's API server, which can't be had here: a small HTTP server on this machine
// that answers the API paths the app calls, computing each reply from the request and the data
// file it ships with (stubs/server/api-data.json).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private final JSONObject data;
    private final HttpServer http;

    /** Listens on 127.0.0.1 at the given port until stop(). */
    public ApiServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/api-data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String reply;
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath().substring("/api/".length()), form);
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("message", "Not found");
            }
            reply = answer.toString();
        } catch (JSONException e) {
            status = 500;
            reply = "{\"message\": \"Server error\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(String action, Map<String, String> form) throws JSONException {
        JSONObject account = data.getJSONObject("account");
        JSONObject messages = data.getJSONObject("messages");
        switch (action) {
            case "check-number":
                if (listed(data.getJSONArray("registered_numbers"), form.get("number"))) {
                    return new JSONObject().put("success", false).put("message", messages.getString("number_taken"));
                }
                return new JSONObject().put("success", true);
            case "check-email":
                // The app reads success: true as "this address is already registered".
                if (listed(data.getJSONArray("registered_emails"), form.get("email"))) {
                    return new JSONObject().put("success", true).put("message", messages.getString("email_taken"));
                }
                return new JSONObject().put("success", false);
            case "getDashboard":
                return new JSONObject().put("success", true).put("info", account)
                        .put("promotions", data.getJSONArray("promotions"));
            case "getNotifications":
                JSONArray all = data.getJSONArray("notifications");
                JSONArray mine = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("user_id") == account.getInt("id")) {
                        mine.put(all.getJSONObject(i));
                    }
                }
                return new JSONObject().put("success", true).put("data", mine);
            case "currencyList":
                return new JSONObject().put("success", true).put("data", data.getJSONArray("currency_rates"));
            default:
                return null;
        }
    }

    private static boolean listed(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
