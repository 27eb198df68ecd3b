/*
 * Sends the app's requests to the server as HTTP POSTs and post-processes each response. Each
 * entry point first resolves the target URL into connectUrl and onlineHost. buildHeaders then adds
 * device, session, user and key-exchange headers, and HttpClientHelper performs the post.
 * parseResponseHeaders records session id, compression, content type and the returned key in
 * static fields, and a compressed body is then inflated in place. The request paths are
 * synchronized on the class because that static state is set by one step and read by later ones in
 * the same call; the async tasks read contentType after the call returns.
 */
package com.midario.framework;

import android.text.TextUtils;

import com.midario.zztong.ui.StringResourceIds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;

public class ApiClient {
    /**
     * Content type of the latest response, one of LuaTableUtil's Text, Binary or File; set by
     * parseResponseHeaders and read by the connect tasks to choose how the body is parsed.
     */
    static byte contentType = 0;
    /**
     * Full URL the next post goes to, written by resolveUrl.
     */
    private static String connectUrl = null;
    /**
     * Host cut out of the URL when mode is 2 and sent as X-Online-Host; null in any other mode.
     */
    private static String onlineHost = null;
    /**
     * Value of the last X-HPKeyExchange response header. buildHeaders clears it before each
     * request that carries a seed, so null afterwards means the server returned no key.
     */
    private static String keyExchangeHeader = null;
    /**
     * True while the current request carries a key-exchange header, that is when KeyExchanger had
     * a seed.
     */
    private static boolean keyExchangeEnabled = false;

    private static byte defaultMode = 1;
    /**
     * Mode 2 sends requests to a fixed host and port with the real host in a header (see
     * resolveUrl); any other value posts straight to the URL.
     */
    protected static byte mode = defaultMode;
    /**
     * Session id from the last X-HPSessionID response header, sent back on every later request.
     */
    private static String sessionId;

    /**
     * Whether the latest response declared X-HPCompressed: true; decides whether the body is
     * inflated.
     */
    private static boolean compressed = false;

    public static boolean enabled = true;

    /**
     * Form post to AppSettings.serverUrl + url with cookie sent as the form fields; it simply
     * delegates to doConnect.
     */
    public static Hashtable<String, Object> connect(String url,
                                                    Hashtable<String, String> cookie) {
        return doConnect(url, cookie);
    }

    /**
     * Posts img as a multipart upload to AppSettings.serverUrl + url, with cookie as the text
     * fields and 60-second timeouts. Unlike sendRequest, it does not turn a missing exchanged key
     * into an error. In the returned map, respHeaders is replaced by the parsed name-to-value map,
     * and respData by the inflated body when the response is compressed.
     */
    public static synchronized Hashtable<String, Object> uploadPicture(String url,
                                                          Hashtable<String, String> cookie, byte[] img) {
        HpLogger.logInfo("uploadPic2Server", "connectDo");
        setRequestUrl(url);
        Hashtable<String, String> header = buildHeaders();
        for (String h : header.keySet()) {
            HpLogger.logInfo("reqHeader", h + ":" + header.get(h));
        }
        Hashtable<String, Object> resp = HttpClientHelper.postMultipart(
                connectUrl, header, cookie, 60000, img);

        // respHeaders holds a Header array only for status 200 or 206; otherwise it is null and
        // parseResponseHeaders returns an empty map.
        Header[] heders = (Header[]) resp.get("respHeaders");
        Hashtable<String, String> respHeaders = parseResponseHeaders(heders);
        for (String h : respHeaders.keySet()) {
            HpLogger.logInfo("respHeader", h + ":" + respHeaders.get(h));
        }
        resp.put("respHeaders", respHeaders);
        byte[] data = (byte[]) resp.get("respData");
        if (compressed) {
            data = inflateBody(resp, data);
        }
        HpLogger.logInfo("postResp", "connectUrl: " + connectUrl);
        // When no body came back, data is null and new String throws; the catch keeps body logging
        // from breaking the call.
        try {
            HpLogger.logInfo("post", "data: " + new String(data, "UTF-8")
                    + ":end");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Form post of cookie to connectUrl, which setRequestUrl must already have set; doConnect does
     * both steps under the class lock.
     */
    private static Hashtable<String, Object> sendRequest(
            Hashtable<String, String> cookie) {
        Hashtable<String, String> header = buildHeaders();
        for (String h : header.keySet()) {
            HpLogger.logInfo("reqHeader", h + ":" + header.get(h));
        }

        Hashtable<String, Object> resp = HttpClientHelper.postForm(connectUrl, header, cookie, 60000);

        Header[] heders = (Header[]) resp.get("respHeaders");
        Hashtable<String, String> respHeaders = parseResponseHeaders(heders);
        for (String h : respHeaders.keySet()) {
            HpLogger.logInfo("respHeader", h + ":" + respHeaders.get(h));
        }
        if (keyExchangeEnabled && keyExchangeHeader == null) { // 需要加密，但没有返回密钥，说明秘钥校验未通过
            // respCode is present in every map HttpClientHelper returns, so this unboxing does not
            // meet null. Only 200 and 206 are rewritten to -2; other codes keep their own error.
            int code = (Integer) resp.get("respCode");
            if (code == 200 || code == 206) {
                HpLogger.logError("connectDoUrl", "exchange key failed");
                resp.put("respCode", -2);
                if (TextUtils.isEmpty((String) resp.get("respErrMsg"))) {
                    resp.put("respErrMsg", AppSettings.getInstance().getString(StringResourceIds.dataerror));
                }
            }
        }
        // The raw Header array is swapped for the parsed map, so callers see plain strings.
        resp.put("respHeaders", respHeaders);
        byte[] data = (byte[]) resp.get("respData");
        if (compressed) {
            data = inflateBody(resp, data);
        }
        HpLogger.logInfo("postResp", "connectUrl: " + connectUrl);

        try {
            HpLogger.logInfo("post", "data: " + new String(data, "UTF-8") + ":end");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resp;
    }

    /**
     * Turns the response headers into a name-to-value map and updates shared state from them:
     * session id, compressed flag, content type, terminal user id and exchanged key. contentType
     * and compressed are reset to Text and false only when headers are present, so a null array
     * leaves them as the previous response set them. Names are matched case-sensitively, and a
     * repeated name keeps its last value in the map. Whatever the headers, when key exchange is on
     * the exchanger receives keyExchangeHeader, which may be null.
     */
    private static Hashtable<String, String> parseResponseHeaders(Header[] headers) {
        Hashtable<String, String> map = new Hashtable<String, String>();

        if (headers != null) {
            contentType = LuaTableUtil.Text;
            compressed = false;
            for (int i = 0; i < headers.length; i++) {
                String name = headers[i].getName();
                String value = headers[i].getValue();
                if (name.compareTo("X-HPSessionID") == 0) {
                    sessionId = value;
                }
                if (name.compareTo("X-HPCompressed") == 0) {
                    if (value.compareTo("true") == 0) {
                        compressed = true;
                    } else {
                        compressed = false;
                    }
                } else if (name.compareTo("X-HPContentType") == 0) {
                    // Any X-HPContentType other than data/binary or file counts as Text.
                    if (value.compareTo("data/binary") == 0) {
                        contentType = LuaTableUtil.Binary;
                    } else if (value.compareTo("file") == 0) {
                        contentType = LuaTableUtil.File;
                    } else {
                        contentType = LuaTableUtil.Text;
                    }
                } else if (name.compareTo("X-HPDataLength") == 0) {

                } else if (name.compareTo("X-HPCache") == 0) {
                    if (value.compareTo("persistent") == 0) {

                    }
                } else if (name.compareTo("X-HPTerminalUserID") == 0) {
                    // The terminal user id is stored in AppSettings, and buildHeaders sends it
                    // back on later requests.
                    AppSettings.getInstance().putValue("X-HPTerminalUserID", value);
                } else if (name.compareTo("X-HPSignature") == 0) {
                } else if (name.compareTo("X-HPKeyExchange") == 0) {
                    keyExchangeHeader = value;
                } else {

                }
                map.put(name, value);
            }
        }
        if (keyExchangeEnabled) {
            KeyExchanger.getInstance().setKey(keyExchangeHeader);
        }

        return map;
    }

    /**
     * Runs connectToUrl on a ConnectUrlTask so the post happens off the calling thread; the
     * response goes to activity.setRequest.
     */
    public static void connectAsyncUrl(BaseActivity activity, String url,
                                       String data, boolean loading) {
        ConnectUrlTask connectTask = new ConnectUrlTask(url, data, activity, loading);
        connectTask.execute(new Void[0]);
    }

    /**
     * The same for a form post through ConnectFormTask, which also checks the response code.
     */
    public static void connectAsyncForm(BaseActivity activity, String url,
                                        Hashtable<String, String> cookie, boolean loading) {
        ConnectFormTask connectTask = new ConnectFormTask(url, cookie,
                activity, loading);
        connectTask.execute(new Void[0]);
    }

    /**
     * Joins url to AppSettings.serverUrl by plain concatenation, so url is a path relative to the
     * server base.
     */
    private static void setRequestUrl(String url) {
        resolveUrl(AppSettings.serverUrl + url);
    }

    /**
     * Parses the body as a Lua chunk (bytecode when formatSet is true, source otherwise) and reads
     * responseCode from the table the chunk stores in data. A missing map, body, table or code
     * ends the method quietly. A numeric code is turned into text with String.valueOf; only the
     * text S131 clears the exchanged key.
     */
    static void handleResponseCode(Hashtable<String, Object> resp,
                                   boolean formatSet) {
        if (resp == null) {
            return;
        }
        byte[] data = (byte[]) resp.get("respData");
        if (data == null) {
            return;
        }

        DataTable table = LuaTableUtil
                .parseLuaTableFormat(data, formatSet);
        if (table == null) {
            return;
        }
        Object rs = table.get("responseCode");

        if (rs == null) {
            return;
        }
        String result = null;
        if (rs instanceof Double) {
            result = String.valueOf(rs);
        } else if (rs instanceof String) {
            result = (String) rs;
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        if ("S131".equals(result)) {
            KeyExchanger.getInstance().setKey(null); // 将秘钥置空
        }
    }

    /**
     * Puts the inflated body into resp as respData and returns it; a body that fails to inflate
     * is respCode -2 with the error, and is returned as it came.
     */
    private static byte[] inflateBody(Hashtable<String, Object> resp, byte[] data) {
        try {
            data = inflate(data);
            resp.put("respData", data);
        } catch (IOException e) {
            resp.put("respCode", -2);
            resp.put("respErrMsg", e.toString());
        }
        return data;
    }

    /** Inflates a body the server sent with X-HPCompressed: true. */
    private static byte[] inflate(byte[] data) throws IOException {
        // The default Inflater expects zlib-wrapped deflate data, not gzip; readAllBytes reads the
        // stream to its end.
        return new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
    }

    /**
     * True once a response has supplied a non-empty X-HPSessionID.
     */
    public static boolean hasSession() {
        return !TextUtils.isEmpty(sessionId);
    }

    /**
     * Posts data as a raw string body to url used exactly as given, not joined to serverUrl, under
     * the class lock.
     */
    static synchronized Hashtable<String, Object> connectToUrl(String url, String data) {
        HpLogger.logError("connectDoUrl", "connectDoUrl");
        resolveUrl(url);
        return postData(data);
    }

    private static void resolveUrl(String url) {
        if (mode == 2) {
            String prefix = (url.startsWith("http://")) ? "http://"
                    : "https://";

            int host_begin = prefix.length();
            int host_end = url.indexOf("/", host_begin);
            // With no slash after the host there is no path, so the whole remainder is the host.
            if (host_end < 0)
                host_end = url.length();

            onlineHost = url.substring(host_begin, host_end);

            connectUrl = prefix + "10.0.0.172:80" + url.substring(host_end);
        } else {
            onlineHost = null;
            connectUrl = url;
        }
    }

    /**
     * Builds the request headers fresh for each request from AppSettings and the shared session
     * state. Device ids and the user id are added only when present; session id and onlineHost
     * only when set. It also decides key exchange for this request: with a seed from KeyExchanger
     * it sends the encrypted seed and clears keyExchangeHeader, so the response must supply a new
     * key; without a seed it turns key exchange off.
     */
    private static Hashtable<String, String> buildHeaders() {
        Hashtable<String, String> header = new Hashtable<String, String>();
        String imei = AppSettings.getInstance().getImei();
        String mac = AppSettings.getInstance().getMac();
        if (!TextUtils.isEmpty(imei)) {
            header.put("X-HPIMEI", imei);
        }
        if (!TextUtils.isEmpty(mac)) {
            header.put("X-HPMAC", mac);
        }
        String tudid = AppSettings.getInstance().getTudid();
        if (!TextUtils.isEmpty(tudid)) {
            header.put("X-HPTUDID", tudid);
        }
        HpLogger.logInfo("X-HPTUDID", tudid);
        if (onlineHost != null) {
            header.put("X-Online-Host", onlineHost);
        }
        if (sessionId != null) {
            header.put("X-HPSessionID", sessionId);
        }
        header.put("X-HPVersion", AppSettings.version);
        // Content-Type is set on every request here; postMultipart swaps this value for its
        // multipart type.
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Connection", "Keep-Alive");
        String userId = (String) AppSettings.getInstance().getValue("X-HPTerminalUserID");
        if (userId != null) {
            header.put("X-HPTerminalUserID", userId);
        }
        String seedstr = KeyExchanger.getInstance().getSeed();
        HpLogger.logInfo("treateReqHeader", "seedstr:" + (seedstr != null));
        if (seedstr != null) {
            keyExchangeEnabled = true;
            keyExchangeHeader = null;
            byte[] seed = null;
            // UTF-8 is a charset every Java platform supports, so the platform-default fallback
            // only satisfies the checked exception.
            try {
                seed = seedstr.getBytes("UTF-8");
            } catch (Exception e) {
                seed = seedstr.getBytes();
            }
            String keyId = "testrsaid";
            String key = KeyExchanger.getInstance().encryptSeed(seed);
            // The header value is the fixed key id and the encrypted seed, joined by a bar.
            header.put("X-HPKeyExchange", keyId + "|" + key);
        } else {
            keyExchangeEnabled = false;
        }
        return header;
    }

    /**
     * Raw string body post to connectUrl, which connectToUrl sets beforehand through resolveUrl.
     */
    private static Hashtable<String, Object> postData(String data) {
        Hashtable<String, String> header = buildHeaders();
        for (String h : header.keySet()) {
            HpLogger.logInfo("reqHeader", h + ":" + header.get(h));
        }

        Hashtable<String, Object> resp = HttpClientHelper.postString(
                connectUrl, header, data, 60000);

        Header[] heders = (Header[]) resp.get("respHeaders");
        Hashtable<String, String> respHeaders = parseResponseHeaders(heders);

        for (String h : respHeaders.keySet()) {
            HpLogger.logInfo("respHeader", h + ":" + respHeaders.get(h));
        }

        resp.put("respHeaders", respHeaders);

        byte[] datas = (byte[]) resp.get("respData");
        if (compressed) {
            datas = inflateBody(resp, datas);
        }
        HpLogger.logInfo("postResp", "connectUrl: " + connectUrl);

        try {
            HpLogger.logInfo("post", "data: " + new String(datas, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Resolves url against serverUrl and form-posts cookie. It is synchronized so that the URL,
     * header and response state all belong to one request.
     */
    static synchronized Hashtable<String, Object> doConnect(String url,
                                                            Hashtable<String, String> cookie) {
        HpLogger.logError("connectDo", "connectDo");
        setRequestUrl(url);

        return sendRequest(cookie);
    }

}
