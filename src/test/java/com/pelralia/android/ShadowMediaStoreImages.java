package com.pelralia.android;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * For the host: MediaStore.Images.Media.getBitmap decodes the picture behind the uri, as Android
 * does (Robolectric's own shadow answers a blank 100x100 bitmap whatever the picture).
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver contentResolver, Uri uri) throws IOException {
        try (InputStream input = contentResolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
