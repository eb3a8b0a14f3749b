/*
 * Pairs a user overview with display text and a live flag. The flag is a BehaviorSubject that JSON
 * ignores, and each instance creates its own subject with no initial value.
 */
package com.pelralia.android.model;

import android.text.Spannable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.reactivex.subjects.BehaviorSubject;

import lombok.Data;
import lombok.Setter;

@Data
public class SimpleOverviewActivity {
    @Setter
    private UserOverview userOverview;

    @Setter
    private Spannable text;

    @Setter
    @JsonIgnore
    private BehaviorSubject<Boolean> live = BehaviorSubject.create();
}
