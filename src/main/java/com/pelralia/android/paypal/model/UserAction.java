/*
 * Lists the two user action values, CONTINUE and PAY_NOW.
 */
package com.pelralia.android.paypal.model;

public enum UserAction {
    CONTINUE,
    PAY_NOW
}
