package com.pelralia.android.paypal.model;

import lombok.Data;

/**
 * Answer of PayPal's v2/checkout/orders.
 */
@Data
public class OrderResponse {
    private String id;
    private String status;
}
