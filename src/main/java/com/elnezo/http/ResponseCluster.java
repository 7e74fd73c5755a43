package com.elnezo.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析后的http返回结果
 */
public abstract class ResponseCluster {
    protected String url;
    protected String keyWord;
    protected int responseCode;
    /** the body's code and message, which every answer holds */
    public int code;
    public String msg;

    /**
     * Parses the response body; throws when it is not what the request answers.
     */
    public abstract void fill(String json) throws Exception;

    /**
     * Reads code and msg, and answers the body for the rest.
     */
    protected JSONObject parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        code = o.getInt("code");
        msg = o.optString("msg");
        return o;
    }

    /**
     * Whether the body's code is 200, the code of a request that was carried out.
     */
    public boolean isOk() {
        return code == 200;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * The SDK's requests answer in a single page.
     */
    public boolean hasMore() {
        return false;
    }
}
