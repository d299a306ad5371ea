/*
 * Stand-in for the cloud's weather answer (not the real service): GET .../getWeather?city=<name>
 * answers the city's entry of data/map/weather.json, 404 for a city it has no entry for.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class WeatherEndpoints {

    static void install(StandIn s) {
        s.register("/tcn-mg/m/telematics/mg/getWeather", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request request) throws Exception {
                String city = null;
                if (request.query != null) {
                    for (String kv : request.query.split("&")) {
                        if (kv.startsWith("city=")) {
                            city = URLDecoder.decode(kv.substring(5), "UTF-8");
                        }
                    }
                }
                String data = StandIn.readData("map/weather.json");
                JSONObject all = data == null ? new JSONObject() : JSONObject.parseObject(data);
                JSONObject w = city == null ? null : all.getJSONObject(city);
                if (w == null) {
                    return new StandIn.Response(404, "text/plain",
                            ("no weather for " + city).getBytes(StandardCharsets.UTF_8));
                }
                JSONObject out = new JSONObject(true);
                out.put("city", city);
                out.putAll(w);
                return StandIn.Response.json(out.toJSONString());
            }
        });
    }
}
