/*
 * Holds the fields that PayPal's order creation reads. The field names use snake_case to match its
 * JSON keys, so renaming a field changes the request.
 */
package com.pelralia.android.paypal.model;

import java.util.List;

import lombok.Data;

/**
 * Body of PayPal's v2/checkout/orders.
 */
@Data
public class OrderRequest {
    /**
     * "CAPTURE" or "AUTHORIZE".
     */
    private String intent;
    private List<PurchaseUnitRequest> purchase_units;
    private ApplicationContext application_context;

    @Data
    public static class ApplicationContext {
        private UserAction user_action;
    }
}
