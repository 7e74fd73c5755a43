/*
 * Gson target for the event prompt; content is its only field.
 */
package com.elnezo.account.floating.http;

public class EventDialogInfo {
    public String content;
}
