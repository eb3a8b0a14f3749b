/*
 * Serializable user preferences. Every notification toggle starts enabled. The language code comes
 * from the device's default locale when the object is created.
 */
package com.pelralia.android.model;

import java.io.Serializable;
import java.util.Locale;

import lombok.Data;
import lombok.Setter;

@Data
public class Settings implements Serializable {
    @Setter
    private boolean notificationForNewStreamsOnlineEnabled = true;

    @Setter
    private boolean notificationForNewLiveListenerEnabled = true;

    @Setter
    private boolean notificationForNewStreamChatMessageEnabled = true;

    @Setter
    private String languageCode = Locale.getDefault().getLanguage();
}
