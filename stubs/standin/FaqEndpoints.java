/*
 * Stand-in for the cloud's help (FAQ) service: answers getMobileFAQInfo and searchMobileFAQInfo from
 * the question tree in data/faq.json ({id, parentId, level, text, content, hot}).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

class FaqEndpoints {

    static final String BASE = "/tcn-mg/m/telematics/mg/";

    static void install(StandIn s) {
        s.register(BASE + "getMobileFAQInfo", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request request) throws Exception {
                JsonObject req = JsonParser.parseString(request.bodyText()).getAsJsonObject();
                if (!req.has("parentId") || !req.has("levels")) {
                    return error("parentId and levels are required");
                }
                String parentId = req.get("parentId").getAsString();
                Set<Integer> levels = new HashSet<Integer>();
                for (JsonElement l : req.getAsJsonArray("levels")) {
                    levels.add(l.getAsInt());
                }
                int hotCount = req.has("hotCount") ? req.get("hotCount").getAsInt() : 0;
                JsonArray release = new JsonArray();
                JsonArray hot = new JsonArray();
                for (JsonElement e : tree()) {
                    JsonObject q = e.getAsJsonObject();
                    if (hot.size() < hotCount && q.has("hot") && q.get("hot").getAsBoolean()) {
                        hot.add(info(q));
                    }
                    if (parentId.equals(q.get("parentId").getAsString()) && levels.contains(q.get("level").getAsInt())) {
                        release.add(info(q));
                    }
                }
                return success(release, hot);
            }
        });
        s.register(BASE + "searchMobileFAQInfo", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request request) throws Exception {
                JsonObject req = JsonParser.parseString(request.bodyText()).getAsJsonObject();
                String key = req.has("queryParams") ? req.get("queryParams").getAsString().trim() : "";
                if (key.length() == 0) {
                    return error("queryParams is required");
                }
                JsonArray release = new JsonArray();
                for (JsonElement e : tree()) {
                    JsonObject q = e.getAsJsonObject();
                    if (q.get("text").getAsString().contains(key) || q.get("content").getAsString().contains(key)) {
                        release.add(info(q));
                    }
                }
                return success(release, new JsonArray());
            }
        });
    }

    private static JsonArray tree() throws Exception {
        return JsonParser.parseString(StandIn.readData("faq.json")).getAsJsonArray();
    }

    /** A question as the app reads it (FaqInfo). */
    private static JsonObject info(JsonObject q) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("text", q.get("text"));
        o.add("content", q.get("content"));
        o.add("level", q.get("level"));
        return o;
    }

    private static StandIn.Response success(JsonArray release, JsonArray hot) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "S");
        o.add("faqRelease", release);
        o.add("hotFAQInfo", hot);
        return StandIn.Response.json(o.toString());
    }

    private static StandIn.Response error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "E");
        o.addProperty("errorMessage", message);
        return StandIn.Response.json(o.toString());
    }
}
