// Stand-in for the Spotify App Remote SDK (not served by any registry): what the Spotify account may do.
package com.spotify.protocol.types;

public class Capabilities {
    public final boolean canPlayOnDemand;

    public Capabilities(boolean canPlayOnDemand) {
        this.canPlayOnDemand = canPlayOnDemand;
    }

    @Override
    public String toString() {
        return "Capabilities{canPlayOnDemand=" + canPlayOnDemand + "}";
    }
}
