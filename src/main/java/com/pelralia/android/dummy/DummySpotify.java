/*
 * Returns a fixed sample of forty music genre names in a set order. Each call builds a new
 * ArrayList, so callers may sort, filter or change it without affecting later calls. The list has
 * no duplicates, but several names overlap, such as "house", "deep house" and "tropical house",
 * which are separate entries. Code that groups or matches genres should treat each string as a
 * distinct value.
 */
package com.pelralia.android.dummy;

import java.util.ArrayList;
import java.util.List;

public class DummySpotify {
    public static List<String> getSampleFavouriteGenres() {
        ArrayList<String> out = new ArrayList<>();
        out.add("classical performance");
        out.add("deep tropical house");
        out.add("bayerischer rap");
        out.add("electronica");
        out.add("australian pop");
        out.add("downtempo");
        out.add("orchestra");
        out.add("metropopolis");
        out.add("electra");
        out.add("neo-classical");
        out.add("violin");
        out.add("british orchestra");
        out.add("deep house");
        out.add("german hip hop");
        out.add("chamber orchestra");
        out.add("swiss pop");
        out.add("indie poptimism");
        out.add("pop dance");
        out.add("modern rock");
        out.add("new french touch");
        out.add("progressive house");
        out.add("austrian pop");
        out.add("post-minimalism");
        out.add("french soundtrack");
        out.add("german pop");
        out.add("deep german hip hop");
        out.add("house");
        out.add("pop");
        out.add("australian hip hop");
        out.add("minimalism");
        out.add("bow pop");
        out.add("tropical house");
        out.add("compositional ambient");
        out.add("electropop");
        out.add("frauenrap");
        out.add("electro swing");
        out.add("belgian contemporary classical");
        out.add("string orchestra");
        out.add("antideutsche");
        out.add("nu jazz");

        return out;
    }
}
