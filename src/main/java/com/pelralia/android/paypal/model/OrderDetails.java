package com.pelralia.android.paypal.model;

import java.util.List;

import lombok.Data;

/**
 * An order as PayPal's v2/checkout/orders/{id} and its capture return it.
 */
@Data
public class OrderDetails {
    private String id;
    private String status;
    private List<PurchaseUnitRequest> purchase_units;
}
