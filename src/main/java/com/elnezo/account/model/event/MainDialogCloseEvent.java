package com.elnezo.account.model.event;

/**
 * Posted when the player closed the sign-in dialog.
 */
public class MainDialogCloseEvent {
}
