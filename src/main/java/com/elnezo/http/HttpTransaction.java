/*
 * One HTTP request that can be run, paged forward or reset to page one.
 */
package com.elnezo.http;

/**
 * 一次http请求
 */
public interface HttpTransaction {
    void execute();

    void executeNextPage();

    boolean isFastConnection();

    int getCurrentPage();

    void moveToNextPage();

    String getKeyWord();

    void moveToFirstPage();
}
