/*
 * Runs one blocking HTTP request with Apache HttpClient and reports the outcome as a
 * ResponseResult instead of throwing. A query is set up by chained calls from prepare(): url, an
 * optional timeout, and data. data makes the form body the platform constant plus the given
 * string. excute then checks connectivity, builds a fresh client, sends the request and maps the
 * outcome to a code. method defaults to POST and its setter is private, so queries from outside
 * are always form POSTs.
 */
package com.elnezo.http;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpQuery {
    private DefaultHttpClient mClient;
    private ArrayList<BasicNameValuePair> params;
    private Method method = Method.POST;
    /**
     * Applied to connecting and to each socket read, so a slow but steady reply can take longer
     * than 5 s overall.
     */
    private int timeOutMills = 5 * 1000;
    private String url;

    private HttpQuery() {
    }

    public static HttpQuery prepare() {
        return new HttpQuery();

    }

    private HttpQuery method(HttpQuery.Method method) {
        this.method = method;
        return this;
    }

    public HttpQuery url(String url) {
        this.url = url;
        return this;
    }

    public HttpQuery timeOut(int timeOutMills) {
        this.timeOutMills = timeOutMills;
        return this;
    }

    /**
     * Replaces rather than appends, so calling data twice leaves only the second value.
     */
    public HttpQuery data(String data) {
        if (params == null) {
            params = new ArrayList<>();
        }
        params.clear();
        params.add(new BasicNameValuePair("platform", PhoneData.PLATFORM));
        params.add(new BasicNameValuePair("data", data));
        return this;
    }

    public ResponseResult excute(Context context) {
        ResponseResult result = new ResponseResult();
        boolean networkEnabled = NetUtils.isNetworkAvailable(context);
        if (!networkEnabled) {
            // Returns before any client is built, so url and responseData stay null.
            result.responseCode = 600101;
            result.msg = "network is unavailable";
            return result;
        }
        try {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeOutMills);
            HttpConnectionParams.setSoTimeout(params, timeOutMills);
            // A new client is made on every call, and no connection or cookie state carries over
            // between calls.
            mClient = new DefaultHttpClient(params);
            HttpUriRequest request = getRequest();
            HttpResponse response = mClient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            result.url = url;
            // Only an exact 200 counts as success. A 204 or 500 gives 600100, with msg holding the
            // status as text, such as "500".
            if (statusCode == 200) {
                result.responseCode = 200;
                HttpEntity entity = response.getEntity();
                // A 200 reply without an entity still reports 200, with null data.
                result.responseData = entity == null ? null
                    : EntityUtils.toString(entity, "UTF-8");
            } else {
                result.responseCode = 600100;
                result.msg = "" + statusCode;
            }
        } catch (Exception e) {
            // Any failure, such as a timeout or an unresolved host, lands here. url is set only
            // after a response arrives, so it stays null in this case.
            result.responseCode = 600102;
            result.msg = "net connection throws Exception!";
        }
        return result;
    }

    private HttpUriRequest getRequest() throws IOException {
        if (Method.GET == method) {
            return new HttpGet(url);
        } else if (Method.POST == method) {
            HttpPost post = new HttpPost(url);
            HttpEntity entity = getPostRequestEntity();
            post.setEntity(entity);
            return post;
        } else {
            return null;
        }
    }

    private HttpEntity getPostRequestEntity()
        throws UnsupportedEncodingException {
        // Without a prior data call, the POST is sent with no body.
        if (params == null || params.size() == 0) {
            return null;
        }
        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    /**
     * responseCode is 200 on success, or 600100 (non-200 status), 600101 (no network) or 600102
     * (exception); responseData is filled only on 200.
     */
    public static class ResponseResult {
        public int responseCode = 0;
        public String responseData;
        public String url;
        public String msg;
    }

    public enum Method {
        GET, POST
    }

}
