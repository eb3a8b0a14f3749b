/*
 * Holds the user profile that PayPalRepository receives from the user-info call, as Lombok data
 * classes; each email entry carries its address value and a primary flag.
 */
package com.pelralia.android.paypal.model;

import java.util.List;

import lombok.Data;

@Data
public class PayPalUser {
    private String user_id;
    private String name;
    private String payer_id;
    private boolean verified_account;
    private List<PayPalEmail> emails;

    /**
     * Replaces the Lombok toString; emails print through PayPalEmail's generated toString.
     */
    @Override
    public String toString() {
        return "PayPalUser{" +
                "user_id='" + user_id + '\'' +
                ", name='" + name + '\'' +
                ", payer_id='" + payer_id + '\'' +
                ", verified_account=" + verified_account +
                ", emails=" + emails +
                '}';
    }

    @Data
    public static class PayPalEmail{
        private String value;
        private boolean primary;
    }
}
