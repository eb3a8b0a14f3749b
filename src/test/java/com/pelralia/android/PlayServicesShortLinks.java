package com.pelralia.android;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for Google Play services where the app asks for a short dynamic link: Robolectric's
 * device has no Play services, so the Dynamic Links library's request would never be answered.
 * As the service does, it sends the long link the builder makes to the Firebase Dynamic Links
 * server (the backend replacement, through the JVM's https redirection) off the main thread, and
 * completes the task with the short link answered, or fails it. Registered in robolectric.properties.
 */
@Implements(DynamicLink.Builder.class)
public class PlayServicesShortLinks {

    @RealObject
    private DynamicLink.Builder builder;

    @Implementation
    protected Task<ShortDynamicLink> buildShortDynamicLink() {
        String longLink = builder.buildDynamicLink().getUri().toString();
        TaskCompletionSource<ShortDynamicLink> result = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(post("https://firebasedynamiclinks.googleapis.com/v1/shortLinks",
                        new JSONObject().put("longDynamicLink", longLink).toString()));
                Uri shortLink = Uri.parse(answer.getString("shortLink"));
                Uri previewLink = Uri.parse(answer.getString("previewLink"));
                result.setResult(new ShortDynamicLink() {
                    @Override
                    public Uri getShortLink() {
                        return shortLink;
                    }

                    @Override
                    public Uri getPreviewLink() {
                        return previewLink;
                    }

                    @Override
                    public List<? extends Warning> getWarnings() {
                        return Collections.emptyList();
                    }
                });
            } catch (Exception e) {
                result.setException(e);
            }
        }).start();
        return result.getTask();
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) throw new IOException("short link refused: " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
