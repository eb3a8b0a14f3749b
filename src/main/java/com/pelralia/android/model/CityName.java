/*
 * Lists the supported cities and maps each to its localized display name from string resources.
 */
package com.pelralia.android.model;

import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

public enum CityName {
    MUNICH,
    BERLIN,
    STUTTGART,
    FRANKFURT,
    HAMBURG;

    public String getLocalizedName() {
        switch (this) {
            case MUNICH: return BasicToolkit.getString(R.string.city_munich);
            case BERLIN: return BasicToolkit.getString(R.string.city_berlin);
            case STUTTGART: return BasicToolkit.getString(R.string.city_stuttgart);
            case FRANKFURT: return BasicToolkit.getString(R.string.city_frankfurt);
            case HAMBURG: return BasicToolkit.getString(R.string.city_hamburg);
            // Unreachable for the five declared cities; only a city added without its own case
            // returns an empty string.
            default: return "";
        }
    }
}
