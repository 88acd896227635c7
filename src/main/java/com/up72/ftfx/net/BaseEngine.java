/*
 * Base for API requests. Subclasses fill params with putParams, may supply an encryp header and
 * name the success and failure event types. sendRequest runs request on a new thread, reads the
 * JSON reply and posts one DataEvent carrying the requester's tag. request builds the call from
 * the params: a GET puts the url-encoded query in the URL, a POST sends it as a form body, and any
 * File value forces a multipart POST. copy is shared with the download service.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.security.MD5Util;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求：GET参数在URL中，POST为表单，带文件的参数为multipart。
 * 应答{"status":1,"msg":"...","data":...}，结果以DataEvent发出，tag为发起请求的界面。
 */
public abstract class BaseEngine {
    public enum Method {
        GET, POST
    }

    /**
     * Separates the multipart parts, so this text must not appear inside uploaded content.
     */
    private static final String BOUNDARY = "----ftfxFormBoundary";

    private final String requestTag;
    private final String url;
    /**
     * LinkedHashMap keeps insertion order, which sets the field order for the query, the form and
     * the multipart body. Putting the same key again replaces its value but keeps its first
     * position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public BaseEngine(String requestTag, String url) {
        this.requestTag = requestTag;
        this.url = url;
    }

    protected void putParams(String key, Object value) {
        params.put(key, value);
    }

    /**
     * @return 请求头encryp的值，null时不发送
     */
    protected String buildEncrypHeader() {
        return null;
    }

    /**
     * Concatenates the values of the given keys in order and hashes the result with
     * MD5Util.getMD5Str. A missing key contributes the text null: with a=1 and b absent, keys a,b
     * hash "1null".
     */
    protected String getEncrypValue(String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(params.get(key));
        }
        return MD5Util.getMD5Str(sb.toString());
    }

    protected abstract DataEvent.Type getResponseTypeOnSuccess();

    protected abstract DataEvent.Type getResponseTypeOnFailure();

    protected abstract Object parseResult(String result);

    /**
     * Defaults to GET; subclasses call sendRequest(Method.POST) for form posts.
     */
    public void sendRequest() {
        sendRequest(Method.GET);
    }

    protected void sendRequest(final Method method) {
        // Network work runs off the main thread. Subscribers receive the posted event on the main
        // thread through onEventMainThread.
        new Thread() {
            @Override
            public void run() {
                DataEvent event;
                try {
                    JSONObject json = new JSONObject(request(url, method, params, buildEncrypHeader()));
                    // status 1 means success; a missing status reads as 0 and therefore counts as
                    // failure.
                    if (json.optInt("status") == 1) {
                        // Absent or JSON-null data gives parseResult a null. Otherwise parseResult
                        // receives the data value's text, for example the JSON text of an object
                        // or an array.
                        Object data = json.isNull("data") ? null : json.get("data");
                        event = new DataEvent(getResponseTypeOnSuccess(), requestTag, parseResult(data == null ? null : data.toString()));
                    } else {
                        // The server's msg becomes the failure data, with a fixed fallback text
                        // when msg is absent.
                        event = new DataEvent(getResponseTypeOnFailure(), requestTag, json.optString("msg", "请求失败"));
                    }
                } catch (IOException | JSONException e) {
                    // Only I/O and JSON errors are converted into a failure event with a fixed
                    // message. An exception thrown elsewhere, such as in parseResult, ends the
                    // thread without posting any event.
                    event = new DataEvent(getResponseTypeOnFailure(), requestTag, "网络连接失败，请稍后重试");
                }
                EventBus.getDefault().post(event);
            }
        }.start();
    }

    /**
     * 发送请求并返回应答的文本；带File参数时以multipart上传
     */
    public static String request(String url, Method method, Map<String, Object> params, String encryp) throws IOException {
        // A single pass both detects File values and builds the url-encoded query; for example,
        // {a=1, b=x y} gives a=1&b=x+y. A null value is encoded as the text null.
        boolean multipart = false;
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            multipart |= entry.getValue() instanceof File;
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // A File value forces POST even when GET was requested. A GET with no params uses the bare
        // url.
        boolean get = method == Method.GET && !multipart;
        HttpURLConnection conn = (HttpURLConnection) new URL(get && query.length() > 0 ? url + "?" + query : url).openConnection();
        // 15 seconds to connect and 30 seconds to read.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (encryp != null) {
            conn.setRequestProperty("encryp", encryp);
        }
        // setDoOutput must come before getOutputStream. The body is written fully and closed
        // before the response is read.
        if (!get) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            if (multipart) {
                writeMultipart(out, params);
            } else {
                out.write(query.toString().getBytes("UTF-8"));
            }
            out.close();
        }
        // An error status of 400 or above makes getInputStream throw an IOException, which
        // sendRequest reports as a network failure. The reply body is decoded as UTF-8.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Writes each param as one part. A File value becomes a filename part with octet-stream
     * content copied from the file; any other value is written in its String form. Each part ends
     * with CRLF, and the body ends with the closing boundary.
     */
    private static void writeMultipart(OutputStream out, Map<String, Object> params) throws IOException {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"");
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
            } else {
                out.write(head.append("\r\n\r\n").append(entry.getValue()).toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    /**
     * Copies in 8 KB chunks until the end of the stream; neither stream is closed here.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
