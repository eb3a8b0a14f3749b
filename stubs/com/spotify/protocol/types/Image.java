// Stand-in for the Spotify App Remote SDK (not served by any registry): the image sizes ImagesApi.getImage can be asked for.
package com.spotify.protocol.types;

public class Image {

    public enum Dimension {
        X_SMALL(240), LARGE(720);

        private final int value;

        Dimension(int value) {
            this.value = value;
        }

        /**
         * Edge length in pixels of the square image delivered for this size.
         */
        public int getValue() {
            return value;
        }
    }
}
