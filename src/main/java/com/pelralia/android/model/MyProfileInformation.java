/*
 * Holds a profile's username plus its display name, subtext and bio as RxJava BehaviorSubjects, so
 * the text values can be observed and replaced in place. Lombok generates the accessors, equals
 * and hashCode.
 */
package com.pelralia.android.model;

import android.text.SpannableString;

import com.pelralia.android.model.base.IScrollable;

import io.reactivex.subjects.BehaviorSubject;
import lombok.Data;

@Data
public class MyProfileInformation implements IScrollable {
    private String concernedUsername;
    private BehaviorSubject<String> displayName;
    private BehaviorSubject<String> subtext;
    private BehaviorSubject<SpannableString> bio;

    public MyProfileInformation(String concernedUsername, BehaviorSubject<String> displayName, BehaviorSubject<String> subtext, BehaviorSubject<SpannableString> bio) {
        this.concernedUsername = concernedUsername;
        this.displayName = displayName;
        this.subtext = subtext;
        this.bio = bio;
    }

    @Override
    public String getId() {
        // The id joins the hash codes of the three subject objects, not of the values they carry,
        // so emitting a new bio leaves the id unchanged. The username plays no part, and a null
        // subject throws here.
        return String.valueOf(displayName.hashCode())
                .concat(String.valueOf(subtext.hashCode()))
                .concat(String.valueOf(bio.hashCode()));
    }
}
