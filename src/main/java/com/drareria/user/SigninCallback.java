/*
 * Reports whether sign-in succeeded, together with the signed-in user.
 */
package com.drareria.user;

/**
 * 登录结果回调
 */
public interface SigninCallback {
    void signInResult(boolean isSuccess, User user);
}
