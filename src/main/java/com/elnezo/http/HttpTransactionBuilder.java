/*
 * Collects request settings into one Runnable transaction, runs it on a worker through
 * ThreadUtils, and hands the parsed result back on the main thread. The builder mutates a single
 * HttpTransactionIml, so build() returns that same object, and later setter calls change it too
 * unless reset() is called first. run() sends a GET or POST with the given parameters, cookies and
 * timeout, and retries only on NoHttpResponseException. It then fills parseObject from the body
 * and posts the resulting code to a main-looper Handler that calls the callback. Paging state
 * lives in intentPageBuffer, which run() copies into currentPage at the start of each run.
 */
package com.elnezo.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 构建http请求的Transaction
 */
public class HttpTransactionBuilder {
    private HttpTransactionIml transaction;
    private Context mContext;

    public HttpTransactionBuilder(Context context) {
        this.mContext = context;
        transaction = new HttpTransactionIml();
        transaction.mContext = mContext;
    }

    public HttpTransactionBuilder setMethod(Method method) {
        transaction.method = method;
        return this;
    }

    public HttpTransactionBuilder setCookie(List<Cookie> cookies) {
        transaction.cookies = cookies;
        return this;
    }

    public HttpTransactionBuilder setURL(String url) {
        transaction.url = url;
        return this;
    }

    public HttpTransactionBuilder setKeyWord(String keyword) {
        transaction.keyWord = keyword;
        return this;
    }

    public HttpTransactionBuilder setTimeOut(int timeOut) {
        transaction.timeOut = timeOut;
        return this;
    }

    /**
     * Parameters accumulate in insertion order and duplicate keys are all kept; at run time they
     * become the GET query string or the POST form body, depending on the method.
     */
    public HttpTransactionBuilder putParam(String key, String value) {
        transaction.params.add(new BasicNameValuePair(key, value));
        return this;
    }

    public HttpTransactionBuilder setCallback(BaseHttpCallback callback) {
        transaction.callback = callback;
        return this;
    }

    /**
     * Instantiates the class through its no-argument constructor. If that throws, the exception is
     * only printed and parseObject keeps its previous value, which is null on a fresh transaction,
     * so run() then sends no callback message.
     */
    public HttpTransactionBuilder setParseTo(Class<? extends ResponseCluster> cluster) {
        try {
            transaction.parseObject = cluster.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public HttpTransactionBuilder setHeader(String header) {
        transaction.header = header;
        return this;
    }

    /**
     * Replaces the transaction rather than clearing it, so an object already returned by build()
     * keeps its settings and is no longer changed by this builder.
     */
    public HttpTransactionBuilder reset() {
        transaction = new HttpTransactionIml();
        transaction.mContext = mContext;
        return this;
    }

    /**
     * @param key    用于分页的key,key的value必须为int类型的字符串二复制到initialPage上，用于fastConnection页面的查找
     * @param buffer 不代表真实的页数，只是一个通用的存储int的buffer
     */
    public HttpTransactionBuilder setInitialPage(String key, int buffer) {
        // run() copies this buffer into currentPage at the start of every run, so the value set
        // here is the page reported for the first request.
        transaction.intentPageBuffer = buffer;
        transaction.pageKey = key;
        return this;
    }

    public HttpTransaction build() {
        return transaction;
    }

    public static enum Method {GET, POST}

    ;

    class HttpTransactionIml implements Runnable, HttpTransaction {
        private Method method = Method.POST;
        private String url = "";
        private String userAgent = "";
        /**
         * Milliseconds, applied in run() to both the connection timeout and the socket read
         * timeout.
         */
        private int timeOut = 5000;
        private int currentPage = 0;
        private int intentPageBuffer = 0;
        private String pageKey;
        private List<Cookie> cookies;
        private String keyWord;
        private ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        private BaseHttpCallback callback;
        private ResponseCluster parseObject;
        private Context mContext;
        private String header;

        /**
         * Bound to the main looper so the callback runs on the UI thread although run() executes
         * on a worker; the message carries only the response code, and the callback receives the
         * shared parseObject that run() filled before sending.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (callback != null) {
                    callback.callback(msg.what, parseObject);
                }
            }
        };

        public HttpTransactionIml() {
        }

        @Override
        public void execute() {
            ThreadUtils.execute(this);
        }

        @Override
        public void executeNextPage() {
            // Advances only when the last response reported more data and a page key was set;
            // otherwise the call does nothing. parseObject must be non-null, since hasMore() is
            // called on it first.
            if (parseObject.hasMore() && isMultiPages()) {
                moveToNextPage();
                ThreadUtils.execute(this);
            }
        }

        @Override
        public void run() {
            HttpResponse httpResponse = null;
            String responseJson = "";
            int responseCode;
            // Snapshot of the requested page, so getCurrentPage() reports the page this run
            // fetched.
            currentPage = intentPageBuffer;
            // Without a network the request is skipped, and 600100 is reported with an empty
            // string passed to fill().
            if (!NetUtils.isNetworkAvailable(mContext)) {
                responseCode = 600100;
            } else {
                // Stays -100 when a non-IO exception escapes the request, since the generic catch
                // below only prints it.
                responseCode = -100;
                try {
                    BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
                    HttpConnectionParams.setSoTimeout(httpParams, timeOut);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                    // Supplied cookies are copied into a new store for this client; the same store
                    // is read back after a 200 to pass cookies to the callback.
                    if (cookies != null) {
                        CookieStore cookieStore = new BasicCookieStore();
                        for (Cookie cookie : cookies) {
                            cookieStore.addCookie(cookie);
                        }
                        httpClient.setCookieStore(cookieStore);
                    }

                    //可能会出现NoHttpResponseException，在这个地方加了重连机制
                    HttpUriRequest request = getRequest();
                    if (header != null) {
                        request.addHeader("cookie", header);
                    }
                    // Up to three attempts. A NoHttpResponseException on the first two is printed
                    // and retried, and the third is rethrown; any other exception is rethrown at
                    // once. Trace: failures with retryTime 0 and 1 raise it to 1 and 2, and the
                    // next failure sees 2 and throws.
                    int retryTime = 0;
                    do {
                        try {
                            httpResponse = httpClient.execute(request);
                            break;
                        } catch (Exception e) {
                            if (e instanceof NoHttpResponseException) {
                                if (retryTime++ == 2) {
                                    throw e;
                                }
                                e.printStackTrace();
                            } else {
                                throw e;
                            }
                        }
                    } while (retryTime < 3);

                    /**
                     * 所有的返回码都必须设置
                     */
                    int responseStatus = httpResponse.getStatusLine().getStatusCode();
                    // Only 200 reads the body and reports cookies; any other status becomes the
                    // response code, and fill() gets an empty string.
                    switch (responseStatus) {
                        case 200:
                            responseCode = responseStatus;
                            HttpEntity entity = httpResponse.getEntity();
                            if (entity == null) {
                                responseJson = null;
                            } else {
                                // UTF-8 is used only when the entity declares no charset of its
                                // own.
                                responseJson = EntityUtils.toString(entity, "UTF-8");
                            }
                            // A 200 with no entity is reported as 600103 instead of 200.
                            if (responseJson == null) {
                                responseCode = 600103;
                            }
                            // The store holds both the cookies that were sent and those set by the
                            // response.
                            List<Cookie> respCookies = httpClient.getCookieStore().getCookies();
                            if (callback != null) {
                                callback.saveHttpCookie(respCookies);
                            }
                            break;
                        default:
                            responseCode = responseStatus;
                            break;
                    }
                } catch (IOException e) {
                    // Connection failures, timeouts and the rethrown NoHttpResponseException all
                    // end here, since they are IOExceptions.
                    responseCode = 600104;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Nothing is delivered unless both a callback and a parse target were set.
            if (callback != null && parseObject != null) {
                parseObject.setUrl(this.url);
                if (keyWord != null) {
                    parseObject.setKeyWord(keyWord);
                }
                try {
                    // fill() gets the raw body. That is an empty string when no request succeeded
                    // and null for a 200 without an entity. If fill() throws, the code becomes
                    // 600103.
                    parseObject.fill(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCode = 600103;
                }
                parseObject.setResponseCode(responseCode);
                Message msg = mHandler.obtainMessage();
                msg.what = responseCode;
                mHandler.sendMessage(msg);
            }
        }


        /**
         * 遵循协议的情况下，请求url包含多页数据
         */
        private boolean isMultiPages() {
            return pageKey != null;
        }


        private HttpUriRequest getRequest() throws IOException {
            if (Method.GET == method) {
                // The query string is built from params; the request has no body.
                String requestUrl = getGetRequestUrl(url, this.params);
                return new HttpGet(requestUrl);
            } else if (Method.POST == method) {
                // With no params the entity is null and the POST is sent without a body.
                HttpEntity entity = getPostRequestEntity(this.params);
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(entity);
                return httpPost;
            }

            return null;
        }


        /**
         * Pairs with a null value are left out, and only values are URL-encoded. Example: prefix
         * base with a=1 and b="x y" gives base?a=1&b=x+y.
         */
        private String getGetRequestUrl(String prefix, ArrayList<BasicNameValuePair> params) throws UnsupportedEncodingException {
            if (params == null || params.size() <= 0) {
                return prefix;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(prefix);
            builder.append("?");
            for (int i = 0; i < params.size(); i++) {
                BasicNameValuePair pair = params.get(i);
                if (pair.getValue() != null) {
                    builder.append(pair.getName());
                    builder.append("=");
                    builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    if (i != params.size() - 1) {
                        builder.append("&");
                    }
                }
            }

            return builder.toString();
        }

        private HttpEntity getPostRequestEntity(ArrayList<BasicNameValuePair> params) throws UnsupportedEncodingException {
            if (params == null || params.size() == 0) {
                return null;
            }

            // Encodes every pair, names included, as an application/x-www-form-urlencoded body in
            // UTF-8.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            return entity;
        }

        @Override
        public boolean isFastConnection() {
            return true;
        }

        private void verifyUrl() {
        }

        private void verifyParams() {
        }

        @Override
        public int getCurrentPage() {
            return this.currentPage;
        }

        @Override
        public void moveToNextPage() {
            // Takes effect on the next run(), which copies the buffer into currentPage.
            intentPageBuffer++;
        }

        @Override
        public String getKeyWord() {
            return this.keyWord;
        }

        @Override
        public void moveToFirstPage() {
            // Resets the buffer to 1, not to the value given to setInitialPage.
            intentPageBuffer = 1;
        }
    }
}
