package com.elnezo.account.model.event;

/**
 * Posted when the coin count (Account key 11) was refreshed.
 */
public class ChargeSuccessEvent {
}
