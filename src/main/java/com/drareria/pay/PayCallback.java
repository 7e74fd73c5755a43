/*
 * Implemented by a pay caller to learn whether payment succeeded, together with the page's info.
 */
package com.drareria.pay;

/**
 * 支付结果回调
 */
public interface PayCallback {
    void payResult(boolean isSuccess, String info);
}
