package com.pelralia.android.paypal.model;

import lombok.Data;

/**
 * A money amount, e.g. currency_code "EUR" and value "4.99".
 */
@Data
public class Amount {
    private String currency_code;
    private String value;
}
