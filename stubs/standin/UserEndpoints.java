/*
 * Stand-in for the cloud's sign-in (not the real service): POST .../mg/login with {phone, password}
 * is checked against the accounts in data/user/users.json; a match answers the account without its
 * password, anything else 401.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class UserEndpoints {

    static void install(StandIn s) {
        s.register(CloudEndpoints.MG + "login", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                JSONObject req = new JSONObject(r.bodyText());
                String phone = req.optString("phone", "");
                String password = req.optString("password", "");
                JSONArray users = new JSONArray(StandIn.readData("user/users.json"));
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (u.getString("phone").equals(phone) && u.getString("password").equals(password)) {
                        JSONObject res = new JSONObject(u.toString());
                        res.remove("password");
                        return StandIn.Response.json(res.toString());
                    }
                }
                return new StandIn.Response(401, "application/json;charset=UTF-8",
                        "{\"error\":\"wrong phone or password\"}".getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
