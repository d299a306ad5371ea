/*
 * Stand-in for the cloud's ad service (not the real one): heartbeat on the mg. host (the phone's
 * message policies and packages), getProfile and heartbeat on the tg. host (the rear-view mirror's
 * token and its ads), and the ad image files they name. Answers come from stubs/standin/data/ads and
 * from what was sent; mirror tokens are kept in the store folder (property standin.store,
 * target/standin-store by default). Heartbeat answers are GBK, as the app decodes them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class AdEndpoints {

    static final String MG = "/tcn-mg/m/telematics/mg/";
    static final String TG = "/tcn-tg/m/telematics/tg/";
    static final String FILES = "/adfiles/";

    static void install(StandIn s) {
        s.register(MG + "heartbeat", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                return heartbeat(r, "ads/heartbeat.json", null);
            }
        });
        s.register(TG + "getProfile", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                return mirrorProfile(r);
            }
        });
        s.register(TG + "heartbeat", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                return heartbeat(r, "ads/mirror.json", mirrorTokens());
            }
        });
        s.register(FILES, new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                String name = r.path.substring(FILES.length());
                File f = new File(new File(StandIn.dataDir(), "ads/files"), name);
                if (name.contains("/") || !f.isFile()) {
                    return error(404, "no file " + name);
                }
                return new StandIn.Response(200, "image/png", Files.readAllBytes(f.toPath()));
            }
        });
    }

    /**
     * The entries of the data file that changed after the lastUpdateTime sent (all without one):
     * policies by their updatedTime, packages with the messages whose updatedTime is newer.
     * With known tokens given, the token sent must be one of them; otherwise any non-empty one.
     */
    static StandIn.Response heartbeat(StandIn.Request r, String dataName, Properties knownTokens) throws Exception {
        JSONObject req = new JSONObject(r.bodyText());
        String token = req.optString("token", "");
        if (token.isEmpty() || (knownTokens != null && !knownTokens.containsValue(token))) {
            return error(403, "unknown token");
        }
        String since = req.optString("lastUpdateTime", "");
        String text = StandIn.readData(dataName);
        JSONObject data = new JSONObject(text == null ? "{}" : text);

        JSONArray policies = new JSONArray();
        JSONArray allPolicies = data.optJSONArray("messageDeployPolicy");
        for (int i = 0; allPolicies != null && i < allPolicies.length(); i++) {
            JSONObject p = allPolicies.getJSONObject(i);
            if (p.getString("updatedTime").compareTo(since) > 0) {
                policies.put(p);
            }
        }
        JSONArray packages = new JSONArray();
        JSONArray allPackages = data.optJSONArray("messagePackage");
        for (int i = 0; allPackages != null && i < allPackages.length(); i++) {
            JSONObject pkg = allPackages.getJSONObject(i);
            JSONArray changed = new JSONArray();
            JSONArray msgs = pkg.getJSONArray("messageInfoList");
            for (int j = 0; j < msgs.length(); j++) {
                if (msgs.getJSONObject(j).getString("updatedTime").compareTo(since) > 0) {
                    changed.put(msgs.getJSONObject(j));
                }
            }
            if (changed.length() > 0) {
                JSONObject out = new JSONObject(pkg.toString());
                out.put("messageInfoList", changed);
                packages.put(out);
            }
        }
        JSONObject res = new JSONObject();
        res.put("messageDeployPolicy", policies);
        res.put("messagePackage", packages);
        return gbk(200, res.toString());
    }

    /** getProfile of the mirror: one token per tachographId, kept in mirror_tokens.properties. */
    static StandIn.Response mirrorProfile(StandIn.Request r) throws Exception {
        JSONObject req = new JSONObject(r.bodyText());
        String deviceId = req.optString("tachographId", "");
        if (deviceId.isEmpty()) {
            return error(400, "tachographId missing");
        }
        String token = StandIn.tokenFor(mirrorTokenFile(), deviceId, "mirror getProfile tokens: tachographId=token");
        JSONObject res = new JSONObject();
        res.put("token", token);
        String mirror = StandIn.readData("ads/mirror.json");
        if (mirror != null && new JSONObject(mirror).has("heartBeatFrequence")) {
            res.put("heartBeatFrequence", new JSONObject(mirror).getInt("heartBeatFrequence"));
        }
        return StandIn.Response.json(res.toString());
    }

    static Properties mirrorTokens() throws Exception {
        return StandIn.loadTokens(mirrorTokenFile());
    }

    private static File mirrorTokenFile() {
        return new File(StandIn.storeDir("ads"), "mirror_tokens.properties");
    }

    static StandIn.Response gbk(int status, String text) throws Exception {
        return new StandIn.Response(status, "application/json;charset=GBK", text.getBytes("GBK"));
    }

    static StandIn.Response error(int status, String message) throws Exception {
        JSONObject res = new JSONObject();
        res.put("error", message);
        return new StandIn.Response(status, "application/json;charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
    }
}
