/*
 * Performs blocking HTTP POSTs with the Apache client and reports each outcome as a map instead of
 * throwing. Each of the three post methods builds a fresh DefaultHttpClient with the given connect
 * and read timeout in milliseconds, copies the headers onto the request, attaches a body and
 * executes it. The body is a raw string, a URL-encoded form, or multipart with one binary part.
 * Every returned map holds respCode; respHeaders and respData are added only for status 200 or
 * 206. Any exception adds respErrMsg, and respCode stays -1 if no status was read.
 */
package com.midario.framework;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

//前端Request到后端
public class HttpClientHelper {
    /**
     * Opening of a text part: the delimiter line, then Content-Disposition, ending in the blank
     * line that precedes the value. With boundary b and name k it gives --b, CRLF, the disposition
     * line for k, then CRLF CRLF.
     */
    private static String multipartFieldHeader(String boundary, String name) {
        StringBuilder result = new StringBuilder();
        result.append("--").append(boundary).append("\r\n");
        result.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n");
        return result.toString();
    }

    /**
     * Same as a text part, plus an octet-stream Content-Type line before the blank line.
     */
    private static String multipartFileHeader(String boundary, String name, String filename) {
        StringBuilder result = new StringBuilder();
        result.append("--").append(boundary).append("\r\n");
        result.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
                .append(filename).append("\"\r\n");
        result.append("Content-Type: application/octet-stream\r\n\r\n");
        return result.toString();
    }

    /**
     * Closing delimiter: its leading CRLF ends the last part's data, and the trailing -- marks the
     * end of the body.
     */
    private static String multipartEnd(String boundary) {
        StringBuilder result = new StringBuilder();
        result.append("\r\n--").append(boundary).append("--");
        return result.toString();
    }

    /**
     * Sends body as UTF-8 bytes, unchanged; a null or empty body means a post with no entity. The
     * content type comes only from the headers supplied.
     */
    public static Hashtable<String, Object> postString(String host, Hashtable<String, String> headers,
                                                       String body, int timeout) {
        Hashtable<String, Object> resp = new Hashtable<String, Object>();
        int repCode = -1;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(host);

            if (headers != null && !headers.isEmpty()) {
                Entry<String, String> entry;
                for (Iterator<Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext(); ) {
                    entry = iter.next();
                    post.addHeader(entry.getKey(), entry.getValue());
                }
            }

            if (!TextUtils.isEmpty(body)) {
                HpLogger.logInfo("post", "host: " + host);
                HpLogger.logInfo("post", "params: " + body);
                byte[] bytes = body.getBytes("UTF-8");// 发送请求参数
                ByteArrayEntity  entity = new ByteArrayEntity(bytes);
                post.setEntity(entity);
            }

            HttpResponse response = client.execute(post);
            repCode = response.getStatusLine().getStatusCode();// 获取响应码
            HpLogger.logInfo("postResp", "StatusCode: " + repCode);
            resp.put("respCode", repCode);
            // Headers and body are read only for 200 and 206; any other status returns just the
            // code, so callers find respHeaders and respData null.
            if (repCode == 200 || repCode == 206) {
                resp.put("respHeaders", response.getAllHeaders());
                resp.put("respData", EntityUtils.toByteArray(response.getEntity()));
            }
        } catch (Exception e) {
            // A failure before a status arrives leaves respCode at -1; a failure while reading the
            // body keeps the real status.
            resp.put("respCode", repCode);
            resp.put("respErrMsg", e.toString());
        }

        return resp;
    }

    /**
     * Encodes form as key=value pairs joined by &, in the Hashtable's iteration order, so the
     * field order is not fixed. Only values are URL-encoded as UTF-8; keys go in as they are. For
     * example, a field a with value x y becomes a=x+y. A null or empty form sends no body.
     */
    public static Hashtable<String, Object> postForm(String host, Hashtable<String, String> headers,
                                                     Hashtable<String, String> form, int timeout) {
        Hashtable<String, Object> resp = new Hashtable<String, Object>();
        int repCode = -1;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            HttpClient client = new DefaultHttpClient(httpParameters);

            HttpPost post = new HttpPost(host);

            if (headers != null && !headers.isEmpty()) {
                Entry<String, String> entry;
                for (Iterator<Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext(); ) {
                    entry = iter.next();
                    post.addHeader(entry.getKey(), entry.getValue());
                }
            }

            if (form != null && !form.isEmpty()) {
                Entry<String, String> entry;
                String key, value;
                Iterator<Entry<String, String>> iter = form.entrySet().iterator();
                StringBuffer buf = new StringBuffer();
                while (iter.hasNext()) {
                    entry = iter.next();
                    key = entry.getKey();
                    value = entry.getValue();
                    // The & goes before every pair except the first.
                    if (buf.length() > 0) {
                        buf.append("&");
                    }
                    buf.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                }
                HpLogger.logInfo("post", "host: " + host);
                HpLogger.logInfo("post", "params: " + buf.toString());
                byte[] bytes = buf.toString().getBytes("UTF-8");
                ByteArrayEntity  entity = new ByteArrayEntity(bytes);
                post.setEntity(entity);//发送请求参数
            }

            HttpResponse response = client.execute(post);
            repCode = response.getStatusLine().getStatusCode();// 获取响应码
            HpLogger.logInfo("postResp", "StatusCode: " + repCode);
            resp.put("respCode", repCode);
            if (repCode == 200 || repCode == 206) {

                resp.put("respHeaders", response.getAllHeaders());

                resp.put("respData", EntityUtils.toByteArray(response.getEntity()));
            }
        } catch (Exception e) {
            HpLogger.logErrorThrowable("postResp", "", e);
            resp.put("respCode", repCode);
            resp.put("respErrMsg", e.toString());
        }

        return resp;
    }

    /**
     * Builds a multipart/form-data body in memory: one text part per form entry, then the bytes of
     * body as a file part named pic, then the closing delimiter. A random UUID serves as the
     * boundary, so it must also replace the caller's Content-Type; that header is written only
     * when headers has the key. The body, image included, is written only when form has at least
     * one entry; otherwise the post has no entity.
     */
    public static Hashtable<String, Object> postMultipart(String host,
                                                          Hashtable<String, String> headers, Hashtable<String, String> form,
                                                          int timeout, byte[] body) {
        Hashtable<String, Object> resp = new Hashtable<String, Object>();
        int repCode = -1;
        try {

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(host);

            String boundary = UUID.randomUUID().toString();
            if (headers != null && !headers.isEmpty()) {
                Entry<String, String> entry;
                for (Iterator<Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext(); ) {
                    entry = iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // The caller's value is dropped so that the boundary in the header matches the
                    // one in the body.
                    if ("Content-Type".equals(key)) {
                        value = "multipart/form-data; boundary=" + boundary;
                    }
                    post.addHeader(key, value);
                }
            }

            if (form != null && !form.isEmpty()) {
                Entry<String, String> entry;
                String key, value;
                Iterator<Entry<String, String>> iter = form.entrySet().iterator();
                HpLogger.logInfo("post", "host: " + host);

                ByteArrayOutputStream os = new ByteArrayOutputStream();

                while (iter.hasNext()) {
                    entry = iter.next();
                    key = entry.getKey();
                    value = entry.getValue();
                    // Each text part ends in CRLF before the next delimiter begins.
                    os.write((multipartFieldHeader(boundary, key) + value + "\r\n")
                            .getBytes("UTF-8"));
                }

                // The file part header names the field pic and gives a fixed filename.
                os.write(multipartFileHeader(boundary, "pic", "byte").getBytes("UTF-8"));
                os.write(body);
                os.write(multipartEnd(boundary).getBytes("UTF-8"));

                ByteArrayEntity  entity = new ByteArrayEntity(os.toByteArray());
                os.close();
                post.setEntity(entity);
            }

            HttpResponse response = client.execute(post);
            repCode = response.getStatusLine().getStatusCode();
            HpLogger.logInfo("postResp", "StatusCode: " + repCode);
            resp.put("respCode", repCode);
            if (repCode == 200 || repCode == 206) {
                resp.put("respHeaders", response.getAllHeaders());
                resp.put("respData", EntityUtils.toByteArray(response.getEntity()));
            }
        } catch (Exception e) {
            HpLogger.logErrorThrowable("postResp", "", e);
            resp.put("respCode", repCode);
            resp.put("respErrMsg", e.toString());
        }
        return resp;
    }

}
