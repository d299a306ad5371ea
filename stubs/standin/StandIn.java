/*
 * Stand-in for the outside servers that the app calls (its cloud and the other hosts in stubs/hosts).
 * Not the real services: one small HTTP server on 127.0.0.1 (port 80, as the app's URLs give none)
 * that answers from its own data files (stubs/standin/data, or the folder that the property
 * standin.data names) and from what it was sent. Each area adds its endpoints in a class of its own
 * beside this one, installed in start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandIn {

    /** A request as an endpoint sees it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
            this.path = ex.getRequestURI().getRawPath();
            this.query = ex.getRequestURI().getRawQuery();
            this.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), e.getValue().get(0));
            }
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and bytes. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String text) {
            return new Response(200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Endpoint {
        Response answer(Request request) throws Exception;
    }

    private static StandIn sInstance;

    private final HttpServer mServer;
    /** path prefix -> endpoint; the longest prefix that matches wins */
    private final TreeMap<String, Endpoint> mEndpoints = new TreeMap<String, Endpoint>();

    private StandIn(int port) throws IOException {
        mServer = bind(port, false);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        mServer.start();
    }

    /** Binds the port, waiting a while for another run on this machine to let it go. */
    static HttpServer bind(int port, boolean https) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
                return https ? HttpsServer.create(address, 50) : HttpServer.create(address, 50);
            } catch (java.net.BindException e) {
                if (attempt >= 600) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    /** Starts the stand-in once (port from the property standin.port, 80 by default) and installs every area's endpoints. */
    public static synchronized StandIn start() throws IOException {
        if (sInstance == null) {
            sInstance = new StandIn(Integer.getInteger("standin.port", 80));
            // each area's endpoints
            FaqEndpoints.install(sInstance);
            ViolationEndpoints.install(sInstance);
            CloudEndpoints.install(sInstance);
            MapDataEndpoints.install(sInstance);
            AdEndpoints.install(sInstance);
            UserEndpoints.install(sInstance);
            HttpsStandIn.install(sInstance);
            WeatherEndpoints.install(sInstance);
            MirroringEndpoints.install(sInstance);
        }
        return sInstance;
    }

    /** The folder of the stand-in's data files. */
    public static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/standin/data"));
    }

    /** The folder (property standin.store, target/standin-store by default) where an area keeps what it was sent. */
    public static File storeDir(String area) {
        File dir = new File(System.getProperty("standin.store", "target/standin-store"), area);
        dir.mkdirs();
        return dir;
    }

    /** The tokens kept in a store file (key=token). */
    static synchronized Properties loadTokens(File file) throws IOException {
        Properties tokens = new Properties();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                tokens.load(in);
            } finally {
                in.close();
            }
        }
        return tokens;
    }

    /** The token kept for the key in the store file, issuing and keeping a new one the first time. */
    static synchronized String tokenFor(File file, String key, String comment) throws IOException {
        Properties tokens = loadTokens(file);
        String token = tokens.getProperty(key);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.setProperty(key, token);
            OutputStream out = new FileOutputStream(file);
            try {
                tokens.store(out, comment);
            } finally {
                out.close();
            }
        }
        return token;
    }

    /** The MD5 of the bytes, as lower-case hex. */
    static String md5(byte[] b) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static String readData(String name) throws IOException {
        File f = new File(dataDir(), name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    public synchronized void register(String pathPrefix, Endpoint endpoint) {
        mEndpoints.put(pathPrefix, endpoint);
    }

    private synchronized Endpoint find(String path) {
        Endpoint best = null;
        int len = -1;
        for (Map.Entry<String, Endpoint> e : mEndpoints.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() > len) {
                best = e.getValue();
                len = e.getKey().length();
            }
        }
        return best;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Request req = new Request(ex, body);
            Endpoint endpoint = find(req.path);
            Response res = endpoint == null
                    ? new Response(404, "text/plain", ("no endpoint for " + req.path).getBytes(StandardCharsets.UTF_8))
                    : endpoint.answer(req);
            ex.getResponseHeaders().set("Content-Type", res.contentType);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        } catch (Exception e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
