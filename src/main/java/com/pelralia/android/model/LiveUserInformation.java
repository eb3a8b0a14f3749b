/*
 * Stream id and token, plus whether the user is live and recording.
 */
package com.pelralia.android.model;

import lombok.Data;

@Data
public class LiveUserInformation {
    private String streamId, streamToken;
    private boolean live, recording;
}
