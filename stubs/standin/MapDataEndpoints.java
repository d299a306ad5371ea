/*
 * Stand-in for the offline map data server (mapbarhome.ellaza.com): not the real service.
 * Serves the data catalogue (/app/?tp=128...) built from data/offline/packages.json, and the zip
 * files it names (/mapdata/<item>.zip), zipped here from data/offline/<item>/ with their real
 * sizes and MD5 values. Range requests ("bytes=N-" or "bytes=N-M") get 206 with that part.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MapDataEndpoints {
    private static final String DIR = "offline";

    static void install(StandIn s) {
        s.register("/app/", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request request) throws Exception {
                return StandIn.Response.json(catalogue());
            }
        });
        s.register("/mapdata/", new StandIn.Endpoint() {
            @Override
            public StandIn.Response answer(StandIn.Request request) throws Exception {
                String name = request.path.substring("/mapdata/".length());
                if (!name.endsWith(".zip") || name.contains("/") || name.contains("..")
                        || !new File(dataDir(), name.substring(0, name.length() - 4)).isDirectory()) {
                    return new StandIn.Response(404, "text/plain", new byte[0]);
                }
                byte[] zip = zip(name.substring(0, name.length() - 4));
                String range = request.headers.get("Range");
                if (range == null || !range.startsWith("bytes=")) {
                    return new StandIn.Response(200, "application/zip", zip);
                }
                // A suffix range such as bytes=-500, which HTTP defines as the last 500 bytes,
                // leaves r[0] empty here, so parseInt throws and the dispatcher answers 500.
                String[] r = range.substring(6).split("-", -1);
                int from = Integer.parseInt(r[0].trim());
                int to = r.length > 1 && r[1].trim().length() > 0 ? Integer.parseInt(r[1].trim()) : zip.length - 1;
                if (from >= zip.length) {
                    return new StandIn.Response(416, "text/plain", new byte[0]);
                }
                // This 206 has no Content-Range header, because a Response holds only a status, a
                // type and a body; HTTP requires that header on a single-part 206.
                return new StandIn.Response(206, "application/zip",
                        Arrays.copyOfRange(zip, from, Math.min(to, zip.length - 1) + 1));
            }
        });
    }

    private static File dataDir() {
        return new File(StandIn.dataDir(), DIR);
    }

    /** The catalogue: packages.json with each download item's url, len and md5 and its files' len and md5 filled in. */
    static String catalogue() throws Exception {
        JSONObject src = new JSONObject(StandIn.readData(DIR + "/packages.json"));
        String rootPath = src.getString("root_path");
        JSONArray packages = src.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            JSONArray items = packages.getJSONObject(i).getJSONArray("downitems");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                String name = item.getString("name");
                byte[] zip = zip(name);
                item.put("url", name + ".zip");
                item.put("len", String.valueOf(zip.length));
                item.put("md5", StandIn.md5(zip));
                JSONArray files = item.getJSONArray("files");
                JSONArray described = new JSONArray();
                for (int k = 0; k < files.length(); k++) {
                    byte[] b = Files.readAllBytes(new File(new File(dataDir(), name), files.getString(k)).toPath());
                    JSONObject f = new JSONObject();
                    f.put("file", files.getString(k));
                    f.put("len", b.length);
                    f.put("md5", checkMd5(b));
                    described.put(f);
                }
                item.put("files", described);
            }
        }
        JSONObject rt = new JSONObject();
        rt.put("root_path", rootPath);
        rt.put("packages", packages);
        JSONObject out = new JSONObject();
        out.put("right_type", new JSONArray().put(rt));
        return out.toString();
    }

    /** The item's files zipped in their listed order, with fixed times so the size and MD5 stay the same. */
    static byte[] zip(String name) throws Exception {
        JSONArray packages = new JSONObject(StandIn.readData(DIR + "/packages.json")).getJSONArray("packages");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < packages.length(); i++) {
            JSONArray items = packages.getJSONObject(i).getJSONArray("downitems");
            for (int j = 0; j < items.length(); j++) {
                if (!name.equals(items.getJSONObject(j).getString("name"))) {
                    continue;
                }
                JSONArray files = items.getJSONObject(j).getJSONArray("files");
                for (int k = 0; k < files.length(); k++) {
                    ZipEntry e = new ZipEntry(files.getString(k));
                    e.setTime(0L);
                    zip.putNextEntry(e);
                    zip.write(Files.readAllBytes(new File(new File(dataDir(), name), files.getString(k)).toPath()));
                    zip.closeEntry();
                }
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** The catalogue's file check value: the MD5 of a file under 200 bytes, else of its first and last 100 bytes. */
    private static String checkMd5(byte[] b) throws Exception {
        if (b.length < 200) {
            return StandIn.md5(b);
        }
        byte[] ends = new byte[200];
        System.arraycopy(b, 0, ends, 0, 100);
        System.arraycopy(b, b.length - 100, ends, 100, 100);
        return StandIn.md5(ends);
    }
}
