/*
 * Stand-in for the cloud's checkMTAFInfo on the mg. host (not the real service): the head unit's
 * data for a phone model. The data is stubs/standin/data/mirroring/<mobileVender>/<mobileModel>.json
 * ({updatedTime, mtaf: base64}); it is answered when it is newer than the updatedTime sent (always
 * when none is sent), otherwise, and for a model without a file, updatedTime and mtaf are null.
 */
package standin;

import org.json.JSONObject;

public class MirroringEndpoints {

    static final String MG = "/tcn-mg/m/telematics/mg/";

    static void install(StandIn s) {
        s.register(MG + "checkMTAFInfo", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                return checkMTAFInfo(r);
            }
        });
    }

    static StandIn.Response checkMTAFInfo(StandIn.Request r) throws Exception {
        JSONObject req = new JSONObject(r.bodyText());
        String vender = req.optString("mobileVender", "");
        String model = req.optString("mobileModel", "");
        String since = req.optString("updatedTime", "");
        String text = null;
        if (isName(vender) && isName(model)) {
            text = StandIn.readData("mirroring/" + vender + "/" + model + ".json");
        }
        JSONObject res = new JSONObject();
        res.put("updatedTime", JSONObject.NULL);
        res.put("mtaf", JSONObject.NULL);
        if (text != null) {
            JSONObject data = new JSONObject(text);
            if (data.getString("updatedTime").compareTo(since) > 0) {
                res.put("updatedTime", data.getString("updatedTime"));
                res.put("mtaf", data.getString("mtaf"));
            }
        }
        return StandIn.Response.json(res.toString());
    }

    /** a vender or model usable as a file name */
    private static boolean isName(String s) {
        return s.matches("[A-Za-z0-9 ._-]+") && !s.startsWith(".");
    }
}
