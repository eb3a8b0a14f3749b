/*
 * Lombok data class carrying only the payee's email address.
 */
package com.pelralia.android.paypal.model;

import lombok.Data;

@Data
public class Payee {
    private String email_address;
}
