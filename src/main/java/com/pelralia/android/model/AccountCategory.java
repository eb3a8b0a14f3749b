/*
 * Lists the account categories, maps each one to a localized string resource, and converts between
 * categories and their constant names. stringValues gives the names in declaration order, and
 * safeValueOf turns a stored name back into a category, falling back to NO_CATEGORY.
 */
package com.pelralia.android.model;

import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Account Category
 */
public enum AccountCategory {
    NO_CATEGORY,
    MUSICAN,
    MUSICAN_BAND,
    ARTIST,
    PERSONAL_BLOG,
    LABEL,
    PRODUCT,
    APP,
    ACTOR,
    PERSON_OF_INTEREST;


    public String getLocalizedName() {
        switch (this) {
            case NO_CATEGORY: return BasicToolkit.getString(R.string.no_category);
            case MUSICAN: return BasicToolkit.getString(R.string.category_musican);
            case MUSICAN_BAND: return BasicToolkit.getString(R.string.category_musican_band);
            case ARTIST: return BasicToolkit.getString(R.string.category_artist);
            case PERSONAL_BLOG: return BasicToolkit.getString(R.string.category_personalblog);
            case LABEL: return BasicToolkit.getString(R.string.category_label);
            case PRODUCT: return BasicToolkit.getString(R.string.category_product);
            case APP: return BasicToolkit.getString(R.string.category_app);
            case ACTOR: return BasicToolkit.getString(R.string.category_actor);
            case PERSON_OF_INTEREST: return BasicToolkit.getString(R.string.category_personofinterest);
            // Unreachable for the ten declared constants; it only returns an empty string for a
            // constant added later without its own case.
            default: return "";
        }
    }

    /** Misc */

    public static List<String> stringValues() {
        // The list follows declaration order, starting with NO_CATEGORY.
        return transformToStrings(Arrays.asList(AccountCategory.values()));
    }

    private static List<String> transformToStrings(List<AccountCategory> values) {
        List<String> strings = new ArrayList<>();
        for (AccountCategory category : values) {
            // toString is not overridden here, so each entry is the constant name, such as
            // "MUSICAN_BAND", not the localized text.
            strings.add(category.toString());
        }
        return strings;
    }

    /**
     * A null value, like an unknown name, maps to NO_CATEGORY rather than throwing.
     */
    public static AccountCategory safeValueOf(String value) {
        if (value == null) {
            return AccountCategory.NO_CATEGORY;
        }

        try {
            return AccountCategory.valueOf(value);
        } catch (IllegalArgumentException exception) {
            return AccountCategory.NO_CATEGORY;
        }
    }
}
