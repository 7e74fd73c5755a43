/*
 * Holds only the uid that the sign-in reply returned.
 */
package com.drareria.user;

/**
 * 登录成功的用户
 */
public class User {
    public String uId;

    public User(String uId) {
        this.uId = uId;
    }
}
