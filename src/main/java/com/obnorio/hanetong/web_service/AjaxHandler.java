/*
 * Performs blocking HTTP GET and form POST requests and returns the response body as a String. get
 * and post each start a worker thread that runs getString or postString, then join it, so the
 * caller waits until the request ends; failures come back as the exception's toString text instead
 * of being thrown. Both paths send ParameterConfig.temp_cookie as the Cookie header when it is
 * set, otherwise the instance cookie field, and store the first name=value of a Set-Cookie reply
 * back into temp_cookie, so all instances share one session. The POST path also installs a
 * process-wide CookieManager and rebuilds ParameterConfig.Cookie from its store.
 */
package com.obnorio.hanetong.web_service;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.obnorio.hanetong.model.ParameterConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class AjaxHandler {

    private String url;
    private String data;
    private String json;
    private String info;
    private String result;
    private String cookie;
    private boolean status;
    private final int Loading = 0;
    private final int Success = 1;
    private final int Error = 2;

    /**
     * Both timeouts are in milliseconds; a value of zero or less leaves the connection's default
     * in place.
     */
    private int outtime = 6000;// 请求超时
    private int readtime = 6000;// 读取超时
    /**
     * Chunked streaming is only turned on when this is positive; -1 keeps the connection's default
     * handling of the body.
     */
    private int chunkLength = -1;// 请求缓冲区大小
    private String encode = "UTF-8";// 请求编码

    public AjaxHandler(String url) {
        this.url = url;
    }

    public AjaxHandler(String url, String encode) {
        this.encode = encode;
        this.url = url;
    }

    /**
     * Returns the body on HTTP 200, an empty string for any other status, or the exception's
     * toString text when getString throws; the caller's thread stays blocked until then.
     */
    public String get() {

        // 创建任务
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // 向服务器请求需要的数据
                try {
                    json = getString(new URL(url),cookie, encode);
                    result = json;
                } catch (MalformedURLException e) {
                    result = e.toString();
                } catch (SocketTimeoutException e) {
                    result = e.toString();

                } catch (NetworkErrorException e) {
                    result = e.toString();
                } catch (UnsupportedEncodingException e) {
                    result = e.toString();
                } catch (IOException e) {
                    result = e.toString();
                }

            }
        });

        // 开始任务并等待结束
        mThread.start();
        try {
            // join makes the worker's write to result visible here; if the wait is interrupted,
            // result may still hold the value from an earlier call on this instance.
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Blocks like get, but postString catches its own exceptions and returns an empty string, so
     * the catch blocks here mostly see a URL that cannot be parsed, and a failed POST usually
     * yields "" rather than error text.
     */
    public String post(final Map<String, String> params) {

        // 创建任务
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // 向服务器请求需要的数据
                try {
                    // Passing null for Property means no extra request headers are set.
                    json = postString(new URL(url), params, null,cookie, encode);
                    result = json;
                } catch (MalformedURLException e) {
                    result = e.toString();
                } catch (SocketTimeoutException e) {
                    result = e.toString();

                } catch (NetworkErrorException e) {
                    result = e.toString();
                } catch (UnsupportedEncodingException e) {
                    result = e.toString();
                } catch (IOException e) {
                    result = e.toString();
                }catch (Exception e) {
                    result = e.toString();
                }

            }
        });

        // 开始任务并等待结束
        mThread.start();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;


    }

    private String getString(URL url, String cookie, String encode)
            throws NetworkErrorException, IOException {
        URL mURL = url;
        String mString = "";
        HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();

        // Prefers the session cookie captured from an earlier response; only when it is empty is
        // the per-instance cookie sent.
        if (ParameterConfig.temp_cookie.equals("") || ParameterConfig.temp_cookie == null) {
            conn.addRequestProperty("Cookie", cookie);
        } else conn.addRequestProperty("Cookie", ParameterConfig.temp_cookie);

        if (chunkLength > 0) {
            conn.setChunkedStreamingMode(chunkLength);
        }
        if (outtime > 0) {
            conn.setConnectTimeout(outtime);
        }
        if (readtime > 0) {
            conn.setReadTimeout(readtime);
        }
        conn.setRequestMethod("GET");
        conn.setDoInput(true);// 获取参数
        conn.connect();// 连接，发送数据

        // Keeps only the text before the first semicolon, dropping attributes: "SID=abc; Path=/"
        // becomes "SID=abc". Only one Set-Cookie header is read, and it replaces any earlier
        // value.
        String cookieval = conn.getHeaderField("Set-Cookie");
        if (cookieval != null) {
            int end = cookieval.indexOf(";");
            ParameterConfig.temp_cookie = end >= 0 ? cookieval.substring(0, end) : cookieval;
        }

        int code = conn.getResponseCode();
        Log.i("HttpUtil", "" + code);
        if (code == 200) {
            InputStream mInputStream = conn.getInputStream();
            mString = InputStream2String(mInputStream, encode);
        }
        return mString;
    }

    /**
     * Builds a key=value&key=value body from params, writes it, then updates both ParameterConfig
     * cookie fields from the response. The outer catch swallows every exception, so any failure or
     * non-200 status returns an empty string.
     */
    private String postString(URL url, Map<String, String> params, Map<String, String> Property, String cookie, String encode)
            throws NetworkErrorException, IOException {
        URL mURL = url;
        String mString = "";
        try {
            CookieManager manager;
            // A new ACCEPT_ALL manager replaces the JVM-wide default handler on each call, so its
            // store starts empty for every POST.
            manager = new CookieManager();
            manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);
            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
            if (chunkLength > 0) {
                conn.setChunkedStreamingMode(chunkLength);
            }
            if (ParameterConfig.temp_cookie.equals("") || ParameterConfig.temp_cookie == null) {
                conn.addRequestProperty("Cookie", cookie);
            } else conn.addRequestProperty("Cookie", ParameterConfig.temp_cookie);

            if (Property != null && !Property.isEmpty()) {
                for (Map.Entry<String, String> entry : Property
                        .entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());

                }
            }


            StringBuffer mBuffer = new StringBuffer();


            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params
                        .entrySet()) {
                    // Only values are URL-encoded and keys are appended as given; {q: "a b"} gives
                    // "q=a+b", and a null value is sent as the text "null".
                    mBuffer.append(entry.getKey()).append("=")
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), encode)).append("&");
                }
                // Removes the trailing '&'; the non-empty check above means an empty or null map
                // sends an empty body.
                mBuffer.deleteCharAt(mBuffer.length() - 1);
            }
            if (outtime > 0) {
                conn.setConnectTimeout(outtime);
            }
            if (readtime > 0) {
                conn.setReadTimeout(readtime);
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);// 获取参数
            // Opening the output stream sends the request, so the cookie and timeout settings must
            // be applied before this point; the later connect() call is ignored because the
            // connection is already open.
            OutputStreamWriter out = new OutputStreamWriter(
                    conn.getOutputStream(), encode);

            out.write(mBuffer.toString());
            out.flush();
            out.close();
            conn.connect();// 连接，发送数据
            // Reading the headers makes the response arrive, so the CookieManager has stored its
            // cookies before the store is read below.
            conn.getHeaderFields();
            CookieStore cookieJar = manager.getCookieStore();
            responseUpdateCookieHttpURL(cookieJar);
            String cookieval = conn.getHeaderField("Set-Cookie");
            if (cookieval != null) {
                int end = cookieval.indexOf(";");
                ParameterConfig.temp_cookie = end >= 0 ? cookieval.substring(0, end) : cookieval;
            }


            if (conn.getResponseCode() == 200) {
                InputStream mInputStream = conn.getInputStream();
                mString = InputStream2String(mInputStream, encode);

            }
        } catch (Exception e) {

        }
        return mString;
    }

    /**
     * Reads the whole stream as text in the given charset, 1024 chars at a time; an empty stream
     * gives an empty string.
     */
    private String InputStream2String(InputStream mInputStream, String encode)
            throws IOException {
        String mString = "";
        StringBuilder nBuilder = new StringBuilder();
        char buf[] = new char[1024];
        InputStreamReader in;
        int len = -1;
        in = new InputStreamReader(mInputStream, encode);
        while ((len = in.read(buf)) != -1) {
            nBuilder.append(new String(buf, 0, len));
            mString = nBuilder.toString();

        }
        return mString;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void responseUpdateCookieHttpURL(CookieStore cookieJar) { // 读取CookieStore中的Cookie，更新本地Cookie
        List<HttpCookie> cookies;
        cookies = cookieJar.getCookies();
        HashMap<String, String> mCookieMap = null;
        // 看map是否被初始化
        if (mCookieMap == null) {
            mCookieMap = new HashMap<String, String>();
        }
        for (HttpCookie cookie : cookies) {
            // 将Cookie更新到map
            String key = cookie.getName();
            String value = cookie.getValue();
            if (!(mCookieMap.size() == 0)) {
                // 值未变时无需更新
                if (value.equals(mCookieMap.get(key))) {
                    continue;
                }
            }

            mCookieMap.put(key, value);
            // For cookies a=1 then b=2 this gives "a=1;" and then "a=1;b=2;" or "b=2;a=1;", since
            // HashMap order is not fixed.
            ParameterConfig.Cookie = getCookieInfo(mCookieMap);
        }


    }

    /**
     * Issues a GET through a new Apache HttpClient so its cookie store fills, then hands that
     * client to responseUpdateCookieHttpClient; exceptions are printed and not rethrown.
     */
    void handleCookie(String getUrl) {

        try {

            HttpClient httpClient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet(getUrl);

            HttpResponse httpResponse = httpClient.execute(httpget);

            httpResponse.getStatusLine().getStatusCode();

            responseUpdateCookieHttpClient((DefaultHttpClient) httpClient);

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    /**
     * Gathers the client's cookies into a map local to this method; unlike
     * responseUpdateCookieHttpURL, it writes nothing to ParameterConfig.
     */
    public static void responseUpdateCookieHttpClient(DefaultHttpClient httpClient) { // 读取HttpClient中的Cookie并存入map
        java.util.List<Cookie> cookies = httpClient
                .getCookieStore().getCookies();
        HashMap<String, String> mCookieMap = null;
        // 看map是否被初始化
        if (mCookieMap == null) {
            mCookieMap = new HashMap<String, String>();
        }
        for (Cookie cookie : cookies) {
            // 将Cookie更新到map
            String key = cookie.getName();
            String value = cookie.getValue();
            if (!(mCookieMap.size() == 0)) {
                // 值未变时无需更新
                if (value.equals(mCookieMap.get(key))) {
                    continue;
                }
            }

            mCookieMap.put(key, value);
        }
    }

    /**
     * Joins entries as name=value, each followed by ';', in the map's iteration order; a null or
     * empty map gives an empty string.
     */
    public static String getCookieInfo(HashMap<String, String> Cookie) { // 拼装本地的Cookie
        StringBuilder localCookie = new StringBuilder();
        if (Cookie != null && Cookie.size() > 0) {
            Iterator<Map.Entry<String, String>> it = Cookie.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                localCookie.append(key + "=" + value + ";");
            }
        }
        return localCookie.toString();
    }
}
