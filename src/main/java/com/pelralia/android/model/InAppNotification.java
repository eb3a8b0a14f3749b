/*
 * Content of an in-app notification, with a navigation target and a Bundle of data for it.
 */
package com.pelralia.android.model;

import android.os.Bundle;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class InAppNotification {
    private String header, subtext, imageUrl;
    private NavDirections target;
    private Bundle targetData;
}
