// Stand-in for the Spotify App Remote SDK (not served by any registry): the cover images, answered with a plain square
// bitmap of the size asked for, its colour taken from the image uri.
package com.spotify.android.appremote.api;

import android.graphics.Bitmap;

import com.spotify.android.appremote.api.error.SpotifyRemoteServiceException;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageUri;

public class ImagesApi {
    private final SpotifyAppRemote remote;

    ImagesApi(SpotifyAppRemote remote) {
        this.remote = remote;
    }

    public CallResult<Bitmap> getImage(ImageUri imageUri, Image.Dimension dimension) {
        return remote.call(() -> {
            if (imageUri == null || imageUri.raw == null || dimension == null) {
                throw new SpotifyRemoteServiceException("No image uri or size given.", null);
            }
            final Bitmap bitmap = Bitmap.createBitmap(dimension.getValue(), dimension.getValue(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | (imageUri.raw.hashCode() & 0x00FFFFFF));
            return bitmap;
        });
    }
}
