// The MRGS server stand-in's advertising: hands out the campaigns of mrgsserver/campaigns.json in turn (a static
// image, a playable, a video, a slider, then none), and serves their content from mrgsserver/advertising/.
package mrgsserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Campaigns {
    public static final String CONTENT = "/advertising/";
    private static volatile int start;

    private Campaigns() {
    }

    /** The next request is handed the campaigns' entry at index; the ones after follow in turn. */
    public static void startAt(int index) {
        start = index - MRGSServer.requests("AdvertisingCampaigns").size();
    }

    static MRGSServer.Answer next(MRGSServer.Request request) {
        try {
            JSONArray all = new JSONArray(new String(read("campaigns.json"), StandardCharsets.UTF_8).replace("%HOST%", MRGSServer.start()));
            JSONObject answer = all.getJSONObject(Math.floorMod(start + MRGSServer.requests(request.action).size(), all.length()));
            return MRGSServer.ok(answer.put("action", request.action).toString());
        } catch (IOException | JSONException e) {
            return MRGSServer.fail(500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    /** GET /advertising/<name>: the content file, or 404. */
    static void content(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = read("advertising/" + exchange.getRequestURI().getPath().substring(CONTENT.length()));
        } catch (IOException e) {
            body = null;
        }
        System.out.println("[MRGS server] GET " + exchange.getRequestURI().getPath() + " -> " + (body == null ? 404 : 200));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = Campaigns.class.getResourceAsStream("/mrgsserver/" + name)) {
            if (in == null || name.contains("..")) {
                throw new IOException("no " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
