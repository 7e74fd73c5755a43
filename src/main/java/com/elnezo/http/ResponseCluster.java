package com.elnezo.http;

/**
 * 解析后的http返回结果
 */
public abstract class ResponseCluster {
    protected String url;
    protected String keyWord;
    protected int responseCode;

    /**
     * Parses the response body; throws when it is not what the request answers.
     */
    public abstract void fill(String json) throws Exception;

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
