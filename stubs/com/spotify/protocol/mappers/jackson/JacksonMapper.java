// Stand-in for the Spotify App Remote SDK (not served by any registry): the JSON mapper handed to the connection
// parameters. The stand-in exchanges no messages with a Spotify app, so the mapper is only carried along.
package com.spotify.protocol.mappers.jackson;

public class JacksonMapper {

    private JacksonMapper() {
    }

    public static JacksonMapper create() {
        return new JacksonMapper();
    }
}
