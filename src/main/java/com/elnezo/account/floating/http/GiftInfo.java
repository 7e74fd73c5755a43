/*
 * One gift as Gson reads it from the list; what is left is giftTotal minus giftSend.
 */
package com.elnezo.account.floating.http;

public class GiftInfo {
    public String id;
    public String name;
    public String content;
    public int giftSend;
    public int giftTotal;
}
