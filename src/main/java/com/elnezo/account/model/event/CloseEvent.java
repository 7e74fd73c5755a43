package com.elnezo.account.model.event;

/**
 * Posted when the sign-in succeeded: closes SigninActivity and the pay page.
 */
public class CloseEvent {
}
