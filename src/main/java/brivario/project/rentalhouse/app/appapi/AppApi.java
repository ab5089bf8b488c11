package brivario.project.rentalhouse.app.appapi;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import brivario.project.rentalhouse.app.common.Config;

/**
 * Posts to the server named by Config.getApiServer(), synchronously: call it on a worker thread.
 * Request: POST {server}/{action} with a JSON object; reply: {"ResultCode": "SUCCESS" or a failure
 * code, "Content": the content object, or the failure message}.
 */
public class AppApi {
    /** Field names go out (and gold info comes in) in the server's style: "HouseId", "SortNo". */
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    public static final String NET_ERROR = "NetError";

    public static class AppApiResponse {
        public String resultCode;
        /** On SUCCESS a JsonElement (toString() is its JSON text), else the failure message. */
        public Object content;

        public AppApiResponse(String resultCode, Object content) {
            this.resultCode = resultCode;
            this.content = content;
        }
    }

    /** params: name, value, name, value... (values go through GSON). */
    static AppApiResponse post(String action, Object... params) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < params.length; i += 2) body.add((String) params[i], GSON.toJsonTree(params[i + 1]));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Config.getApiServer() + "/" + action).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply;
            try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                reply = JsonParser.parseReader(in).getAsJsonObject();
            }
            String code = reply.get("ResultCode").getAsString();
            JsonElement content = reply.get("Content");
            return new AppApiResponse(code, "SUCCESS".equals(code) ? content : content.getAsString());
        } catch (Exception e) {
            return new AppApiResponse(NET_ERROR, e.toString());
        }
    }

    /** What handleError tells the user. */
    public static String reason(AppApiResponse r) {
        if (NET_ERROR.equals(r.resultCode)) return "网络连接失败，请检查网络后重试";
        if ("DbException".equals(r.resultCode)) return "本地保存失败";
        return String.valueOf(r.content);
    }
}
