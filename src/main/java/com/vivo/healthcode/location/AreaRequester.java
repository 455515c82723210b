/*
 * Looks up the administrative area for a latitude/longitude pair with a signed HTTP GET and parses
 * the JSON reply into an AreaBean. requestAreaByPoint builds a sorted query map and generates a
 * random token, storing the canonical query and the token in static fields. getUrlConnClient reads
 * those fields to build a canonical request, signs it with HMAC-SHA256 and attaches the gateway
 * headers. getResponseResult then reads the body, gunzipping if needed, and disconnects. Because
 * the signature depends on static state written just before, the whole sequence runs inside the
 * synchronized requestAreaByPoint.
 */
package com.vivo.healthcode.location;

import android.text.TextUtils;
import android.util.Base64;

import com.vivo.healthcode.beans.AreaBean;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import vivo.util.VLog;

public class AreaRequester {

    /**
     * Number of characters in each generated token.
     */
    private final static int tokenLength = 16;

    private final static String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final static String mac = "HmacSHA256";

    /**
     * Written by requestAreaByPoint and read by getUrlConnClient; holds the sorted, URL-encoded
     * query that goes into the signed string.
     */
    private static String canonicalQuery = "";

    /**
     * Token of the most recent request; it is sent both as the token query parameter and as the
     * nonce header, so both carry this one value.
     */
    public static String nonce;

    private static AreaRequester mInstance = null;

    /**
     * Returns null when the connection cannot be opened, the HTTP status is not 200, errcode is
     * non-zero, data is empty, or any exception occurs. Example: lat 30.5 and lon 114.3 give the
     * location value "30.5,114.3".
     */
    public static synchronized AreaBean requestAreaByPoint(double lat, double lon) {

        // TreeMap sorts its keys, so the canonical query is always location first and token
        // second, whatever the insertion order.
        TreeMap<String, String> queryTree = new TreeMap<>();
        queryTree.put("location", lat + "," + lon);
        nonce = generateNonce();
        queryTree.put("token", nonce);
        // Must be set before getUrlConnClient runs, because that method signs this value.
        canonicalQuery = buildQueryString(queryTree);
        // The parameter values here must be the same ones put into queryTree, or the signature
        // will not match the request.
        // The server's address is a setting (system property "healthcode.area.host").
        String url = System.getProperty("healthcode.area.host", "https://lbs-api.example")
                + "/service/search/adminByPoint" +
                "?location=" + lat + "," + lon +
                "&token=" + nonce;
        VLog.d("HttpRequestManager","requestArea url= " + url);
        HttpURLConnection conn = getUrlConnClient(url);
        if (conn == null) return null;
        try {
            conn.connect();
            int code = conn.getResponseCode();
            String responseData = getResponseResult(conn, code);
            VLog.d("HttpRequestManager","code:" + code + ",responseData = " + responseData);
            // Bodies with other status codes are still read and logged but never parsed.
            if (code == 200) {
                JSONObject jsonLoc = new JSONObject(responseData);
                int retCode = jsonLoc.getInt("errcode");
                String errMsg = jsonLoc.getString("errmsg");
                // org.json returns a nested object's text from getString, and that text is what
                // Gson maps onto AreaBean.
                String data = jsonLoc.getString("data");
                if (retCode == 0 && !TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    return gson.fromJson(data, AreaBean.class);
                } else {
                    VLog.w("HttpRequestManager", "requestAreaByAdminPoint error " +
                            "errcode " + retCode + ",errmsg +" + errMsg);
                }

            }
        } catch (Exception e) {
            VLog.e("HttpRequestManager", "requestAreaByAdminPoint error", e);
            conn.disconnect();
        }
        return null;
    }

    public static AreaRequester getInstance() {
        synchronized (AreaRequester.class) {
            if(mInstance == null) {
                mInstance = new AreaRequester();
            }
        }
        return mInstance;
    }


    /**
     * Reads the whole body as UTF-8 and joins the lines without their line breaks. The finally
     * block disconnects the connection, so it cannot be used again after this call.
     */
    private static String getResponseResult(HttpURLConnection connection, int code) throws Exception {
        StringBuffer result = new StringBuffer();
        String contentEncoding = connection.getContentEncoding();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            if (code == 200) {
                is = connection.getInputStream();
            } else {
                is = connection.getErrorStream();
            }
            // The Content-Encoding header decides whether the stream is wrapped for gzip
            // decompression.
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            }
            if (is == null) {
                return "";
            }
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            try {
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Joins the entries as key=value& in sorted key order, then drops the trailing '&'; it expects
     * at least one entry. Example: {location=1.0,2.0, token=abc} gives
     * "location=1.0%2C2.0&token=abc".
     */
    private static String buildQueryString(TreeMap<String, String> queryMap) {
        StringBuffer weatherStringBuffer = new StringBuffer();
        Set<Map.Entry<String, String>> entrySet = queryMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            weatherStringBuffer.append(URLEncoder.encode(entry.getKey()));
            weatherStringBuffer.append("=");
            weatherStringBuffer.append(URLEncoder.encode(entry.getValue()));
            weatherStringBuffer.append("&");
        }
        return weatherStringBuffer.substring(0, weatherStringBuffer.length() - 1);
    }

    /**
     * Returns null only if opening the connection fails. If signing throws partway, the connection
     * is still returned and may carry only some of the headers.
     */
    private static HttpURLConnection getUrlConnClient(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(url).openConnection());
            if (conn != null) {
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.addRequestProperty("Charset", "UTF-8");
                // The timestamp is in whole seconds and goes into both the signed string and the
                // header, so both must come from this single value.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                String signedHeaders = "x-ai-gateway-app-id;x-ai-gateway-timestamp;x-ai-gateway-nonce";
                String canonicalHeaders = "x-ai-gateway-app-id:" + "YOUR_APP_ID" + "\n" +
                        "x-ai-gateway-timestamp:" + timestamp + "\n" +
                        "x-ai-gateway-nonce:" + nonce;
                // Joins method, path, canonical query, app id, timestamp and the header lines with
                // newlines; the path here must match the one in the request URL.
                String canonicalRequest =
                        "GET" + "\n" +
                        "/service/search/adminByPoint" + "\n" +
                        canonicalQuery + "\n" +
                        "YOUR_APP_ID" + "\n" +
                        timestamp + "\n" +
                        canonicalHeaders;
                String signature = generateSignature(canonicalRequest);
                conn.addRequestProperty("X-AI-GATEWAY-APP-ID", "YOUR_APP_ID");
                conn.addRequestProperty("X-AI-GATEWAY-TIMESTAMP", timestamp);
                conn.addRequestProperty("X-AI-GATEWAY-NONCE", nonce);
                conn.addRequestProperty("X-AI-GATEWAY-SIGNED-HEADERS", signedHeaders);
                conn.addRequestProperty("X-AI-GATEWAY-SIGNATURE", signature);
            }
        } catch (Throwable t) {
            VLog.w("HttpRequestManager", "getUrlConnClient error:" + t.getMessage());
        }
        return conn;

    }

    /**
     * Draws tokenLength characters, each chosen uniformly from the 62 letters and digits with
     * java.util.Random.
     */
    private static String generateNonce() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < tokenLength; i++){
            char ch = letters.charAt(random.nextInt(letters.length()));
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Returns the Base64 HMAC-SHA256 of the canonical request without line wrapping, or an empty
     * string if the MAC cannot be set up.
     */
    private static String generateSignature(String canonicalRequest) {
        try {
            Mac sha256 = Mac.getInstance(mac);
            final SecretKeySpec key = new SecretKeySpec("YOUR_SECRET_KEY".getBytes("UTF-8"), sha256.getAlgorithm());
            sha256.init(key);
            String res = Base64.encodeToString(sha256.doFinal(canonicalRequest.getBytes()), Base64.NO_WRAP);
            VLog.d("HttpRequestManager", "data: [" + canonicalRequest + "] signature: [" + res + "]");
            return res;
        } catch (Exception e) {
            VLog.w("HttpRequestManager", "generateSignature error:" + e.getMessage());
            return "";
        }
    }
}
