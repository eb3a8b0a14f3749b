/*
 * Lombok data class grouping a reference id, an amount and a payee.
 */
package com.pelralia.android.paypal.model;

import lombok.Data;

/**
 * Envelope of information
 */
@Data
public class PurchaseUnitRequest {
    private String reference_id;
    private Amount amount;
    private Payee payee;
}
