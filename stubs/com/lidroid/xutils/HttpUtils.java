/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the members the app calls.
 * Real HTTP over HttpURLConnection on a background thread, with every callback posted to the main
 * thread, as xUtils does. download() resumes a partial file with a Range request when asked to, and
 * takes the server's file name (Content-Disposition) when asked to rename.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final int TIMEOUT = 15 * 1000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
                                   final RequestParams params, final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    public void run() {
                        callBack.onStart();
                    }
                });
                HttpURLConnection conn = null;
                try {
                    conn = open(url, method.name());
                    // Only the body entity and its content type are taken from the params in this
                    // stub, unlike xUtils 2, which also applies the headers and query-string
                    // parameters set on RequestParams.
                    HttpEntity entity = params == null ? null : params.getEntity();
                    if (entity != null) {
                        conn.setDoOutput(true);
                        String type = params.getContentType(entity);
                        if (type != null) {
                            conn.setRequestProperty("Content-Type", type);
                        }
                        OutputStream out = conn.getOutputStream();
                        entity.writeTo(out);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(handler, callBack, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    }
                    byte[] body = readAll(conn.getInputStream());
                    @SuppressWarnings("unchecked")
                    T result = (T) new String(body, charset(conn.getContentType()));
                    succeed(handler, callBack, new ResponseInfo<T>(result, code));
                } catch (IOException e) {
                    fail(handler, callBack, new HttpException(e), e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    public void run() {
                        callBack.onStart();
                    }
                });
                File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    conn = open(url, "GET");
                    long have = autoResume && file.exists() ? file.length() : 0;
                    if (have > 0) {
                        conn.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == 416) {
                        // the file is already whole
                        succeed(handler, callBack, new ResponseInfo<File>(file, code));
                        return;
                    }
                    if (code >= 300) {
                        fail(handler, callBack, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    }
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    long current = append ? have : 0;
                    long length = conn.getContentLength();
                    final long total = length < 0 ? -1 : length + current;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        long lastReport = 0;
                        while ((n = in.read(buf)) > 0) {
                            if (handler.isCancelled()) {
                                break;
                            }
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport > 200) {
                                lastReport = now;
                                final long done = current;
                                post(new Runnable() {
                                    public void run() {
                                        callBack.onLoading(total, done, false);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (handler.isCancelled()) {
                        post(new Runnable() {
                            public void run() {
                                callBack.onCancelled();
                            }
                        });
                        return;
                    }
                    final long done = current;
                    post(new Runnable() {
                        public void run() {
                            callBack.onLoading(total, done, false);
                        }
                    });
                    if (autoRename) {
                        String name = fileName(conn.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) {
                                file = renamed;
                            }
                        }
                    }
                    succeed(handler, callBack, new ResponseInfo<File>(file, code));
                } catch (IOException e) {
                    fail(handler, callBack, new HttpException(e), e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private <T> void succeed(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        post(new Runnable() {
            public void run() {
                if (handler.isCancelled()) {
                    callBack.onCancelled();
                } else {
                    callBack.onSuccess(info);
                }
            }
        });
    }

    private <T> void fail(final HttpHandler<T> handler, final RequestCallBack<T> callBack,
                          final HttpException error, final String msg) {
        post(new Runnable() {
            public void run() {
                if (handler.isCancelled()) {
                    callBack.onCancelled();
                } else {
                    callBack.onFailure(error, msg);
                }
            }
        });
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "UTF-8";
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
        return m.find() ? new File(m.group(1)).getName() : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
