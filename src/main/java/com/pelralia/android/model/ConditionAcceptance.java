/*
 * Records that a user accepted a given version of one type of conditions.
 */
package com.pelralia.android.model;

import lombok.Data;

@Data
public class ConditionAcceptance {
    private String id;
    private String username;
    private String concernedVersion;
    private ConditionAcceptanceType type;
}
