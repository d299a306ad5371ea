/*
 * Stand-in for the third-party traffic-violation API that the violation screens call (host
 * peccancy-api.example, path prefix /peccancy). Not the real service: it answers /citylist and
 * /cartype from its data files (data/violation/cities.json, cartypes.json) and a query
 * /peccancy/<city apikey> from its own violation records (data/violation/records.json, by plate).
 * Every request must carry a registered appid (data/violation/apps.json: appid -> secret) and
 * sign = MD5(path + "?" + the other parameters, values URL-encoded, in the order sent + secret),
 * the way the app's violation.utils.Utils makes it; a wrong sign is refused with a message.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ViolationEndpoints implements StandIn.Endpoint {

    static final String PREFIX = "/peccancy";

    static void install(StandIn s) {
        s.register(PREFIX + "/", new ViolationEndpoints());
    }

    @Override
    public StandIn.Response answer(StandIn.Request request) throws Exception {
        String path = request.path.substring(PREFIX.length());
        Map<String, String> params = new LinkedHashMap<String, String>();
        StringBuilder signed = new StringBuilder(path);
        String sign = null;
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (key.equals("sign")) {
                    sign = value;
                    continue;
                }
                params.put(key, value);
                signed.append(signed.length() == path.length() ? '?' : '&').append(key).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        JsonObject apps = read("apps.json").getAsJsonObject();
        String appid = params.get("appid");
        if (appid == null || !apps.has(appid)) {
            return error(1001, "appid 无效");
        }
        if (sign == null || !sign.equals(StandIn.md5((signed + apps.get(appid).getAsString()).getBytes(StandardCharsets.UTF_8)))) {
            return error(1002, "签名错误");
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        if (path.equals("/citylist")) {
            JsonObject data = new JsonObject();
            data.add("list", read("cities.json"));
            reply.add("data", data);
        } else if (path.equals("/cartype")) {
            reply.add("list", read("cartypes.json"));
        } else {
            JsonObject city = findCity(read("cities.json").getAsJsonArray(), URLDecoder.decode(path.substring(1), "UTF-8"));
            if (city == null) {
                return error(2001, "不支持该城市的查询");
            }
            String carno = params.get("carno");
            if (carno == null || carno.isEmpty() || params.get("cartype") == null) {
                return error(2002, "缺少车牌号码或号牌种类");
            }
            // each field the city asks for: "0" whole, "-n" last n, "n" first n characters
            for (Map.Entry<String, JsonElement> need : city.getAsJsonObject("params").entrySet()) {
                String value = params.get(need.getKey());
                int len = Math.abs(Integer.parseInt(need.getValue().getAsString()));
                if (value == null || value.isEmpty() || (len > 0 && value.length() != len)) {
                    return error(2003, "车辆信息有误：" + need.getKey());
                }
            }
            JsonObject records = read("records.json").getAsJsonObject();
            reply.add("data", records.has(carno) ? records.get(carno) : new JsonArray());
        }
        return StandIn.Response.json(reply.toString());
    }

    private static JsonObject findCity(JsonArray cities, String apikey) {
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("apikey").getAsString().equals(apikey)) {
                return c;
            }
            if (c.has("subcities")) {
                JsonObject sub = findCity(c.getAsJsonArray("subcities"), apikey);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    private static JsonElement read(String name) throws Exception {
        String text = StandIn.readData("violation/" + name);
        if (text == null) {
            throw new IllegalStateException("missing data file violation/" + name);
        }
        return JsonParser.parseString(text);
    }

    private static StandIn.Response error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return StandIn.Response.json(reply.toString());
    }
}
