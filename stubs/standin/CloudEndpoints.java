/*
 * Stand-in for the app's cloud (not the real service): profile registration (getProfile), the upgrade
 * check (checkUpgradeInfo) and the package files it names, the usage-log upload (sendLogFile) and the
 * partner-name dictionary of the head-unit identify code (getPartnerNameDictionary). Answers come from
 * stubs/standin/data/cloud and from what was sent; tokens and uploads are kept in the store folder
 * (property standin.store, target/standin-store by default).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CloudEndpoints {

    static final String MG = "/tcn-mg/m/telematics/mg/";
    static final String VG = "/tcn-vg/m/telematics/vg/";
    static final String FILES = MG + "files/";
    /** ActivityMain and HttpUrl name the same path (on two hosts; the stand-in answers both). */
    static final String LOG_UPLOAD = "/tcn-mg/m/telematics/mglog/sendLogFile";

    static void install(StandIn s) {
        s.register(MG + "getProfile", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                return getProfile(r);
            }
        });
        s.register(MG + "checkUpgradeInfo", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                return checkUpgradeInfo(r);
            }
        });
        s.register(FILES, new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                return packageFile(r);
            }
        });
        s.register(LOG_UPLOAD, new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                return sendLogFile(r);
            }
        });
        s.register(VG + "getPartnerNameDictionary", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request r) throws Exception {
                String data = StandIn.readData("cloud/partner_dictionary.json");
                return data == null ? error(404, "no dictionary") : StandIn.Response.json(data);
            }
        });
    }

    /** The folder where the stand-in keeps what it was sent. */
    public static File storeDir() {
        return StandIn.storeDir("cloud");
    }

    /** The files received by sendLogFile. */
    public static File uploadDir() {
        File dir = new File(storeDir(), "uploads");
        dir.mkdirs();
        return dir;
    }

    // ---- getProfile: one token per device, kept in tokens.properties ----

    static StandIn.Response getProfile(StandIn.Request r) throws Exception {
        JSONObject req = new JSONObject(r.bodyText());
        String mobileId = req.optString("mobileId", "");
        if (mobileId.isEmpty()) {
            return error(400, "mobileId missing");
        }
        String device = mobileId + "|" + req.optString("vehicleId", "");
        String token = StandIn.tokenFor(new File(storeDir(), "tokens.properties"), device,
                "getProfile tokens: mobileId|vehicleId=token");
        JSONObject res = new JSONObject();
        res.put("token", token);
        String profile = StandIn.readData("cloud/profile.json");
        if (profile != null) {
            JSONObject settings = new JSONObject(profile);
            res.put("heartBeatFrequence", settings.getInt("heartBeatFrequence"));
            res.put("drivingCurbsUpdatedTime", settings.getLong("drivingCurbsUpdatedTime"));
        }
        return StandIn.Response.json(res.toString());
    }

    // ---- checkUpgradeInfo: the package list's entries newer than those sent ----

    static StandIn.Response checkUpgradeInfo(StandIn.Request r) throws Exception {
        JSONObject req = new JSONObject(r.bodyText());
        String data = StandIn.readData("cloud/packages.json");
        if (data == null) {
            return error(404, "no package list");
        }
        JSONArray packages = new JSONObject(data).getJSONArray("upgradeInfoList");
        JSONArray sent = req.optJSONArray("upgradeInfo");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = new JSONObject(packages.getJSONObject(i).toString());
            String type = p.optString("apkType", "PLUGIN");
            String have = null;
            boolean asked;
            if ("MOBILE".equalsIgnoreCase(type)) {
                asked = type.equalsIgnoreCase(req.optString("apkType")) && p.optString("osType").equalsIgnoreCase(req.optString("osType"));
                have = req.optString("appVersion", null);
            } else if ("AVN".equalsIgnoreCase(type)) {
                JSONObject avn = findSent(sent, p);
                asked = avn != null;
                have = avn == null ? null : avn.optString("version", null);
            } else {
                // plug-ins: the app sends none of their versions, so each one is offered
                asked = true;
            }
            if (!asked || (have != null && compareVersions(p.getString("version"), have) <= 0)) {
                continue;
            }
            String name = (String) p.remove("file");
            if (name != null) {
                File f = new File(StandIn.dataDir(), "cloud/files/" + name);
                p.put("downloadUrl", "http://" + (r.host.isEmpty() ? "mg.vehicle-cloud.example" : r.host) + FILES + name);
                p.put("pkgSize", f.length());
            }
            answer.put(p);
        }
        return StandIn.Response.json(new JSONObject().put("upgradeInfoList", answer).toString());
    }

    /** The head-unit entry that the app sent for this package (same type and OS, and package name if both give one). */
    private static JSONObject findSent(JSONArray sent, JSONObject p) throws Exception {
        if (sent == null) {
            return null;
        }
        for (int i = 0; i < sent.length(); i++) {
            JSONObject s = sent.getJSONObject(i);
            if (!p.optString("apkType").equalsIgnoreCase(s.optString("apkType"))
                    || !p.optString("osType").equalsIgnoreCase(s.optString("osType"))) {
                continue;
            }
            if (s.has("packageName") && p.has("packageName") && !s.getString("packageName").equals(p.getString("packageName"))) {
                continue;
            }
            return s;
        }
        return null;
    }

    /** Compares dotted versions number by number ("3.10" is newer than "3.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    static StandIn.Response packageFile(StandIn.Request r) throws IOException {
        String name = r.path.substring(FILES.length());
        File f = new File(StandIn.dataDir(), "cloud/files/" + name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            return error(404, "no file " + name);
        }
        return new StandIn.Response(200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
    }

    // ---- sendLogFile: keeps the multipart field "file" ----

    static StandIn.Response sendLogFile(StandIn.Request r) throws Exception {
        String type = r.headers.get("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(r.method) || at < 0) {
            return error(400, "multipart/form-data expected");
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String fieldName = param(head, "name");
            if ("file".equals(fieldName)) {
                String fileName = new File(param(head, "filename") == null ? "upload" : param(head, "filename")).getName();
                int contentEnd = next - 2; // the CRLF before the delimiter
                File out = new File(uploadDir(), System.currentTimeMillis() + "-" + fileName);
                OutputStream os = new FileOutputStream(out);
                try {
                    os.write(body, headEnd + 4, contentEnd - headEnd - 4);
                } finally {
                    os.close();
                }
                JSONObject res = new JSONObject();
                res.put("result", "S");
                res.put("fileName", fileName);
                res.put("size", out.length());
                return StandIn.Response.json(res.toString());
            }
            pos = next;
        }
        return error(400, "no field \"file\"");
    }

    private static String param(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static StandIn.Response error(int status, String message) {
        String body = "{\"result\":\"E\",\"errorMessage\":" + JSONObject.quote(message) + "}";
        return new StandIn.Response(status, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
