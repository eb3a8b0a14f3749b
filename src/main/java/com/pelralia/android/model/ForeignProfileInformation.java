/*
 * Profile data for another user, exposed to scrollable lists through IScrollable. Display name,
 * subtext and bio are BehaviorSubjects, which hold their latest value for new subscribers, and
 * following is an Observable stream. Identity for equals and hashCode rests only on
 * concernedUsername.
 */
package com.pelralia.android.model;

import android.text.SpannableString;

import com.pelralia.android.model.base.IScrollable;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ForeignProfileInformation implements IScrollable {
    @Setter private String id;
    @Setter @Getter private String concernedUsername;
    @Setter @Getter private BehaviorSubject<String> displayName;
    @Setter @Getter private BehaviorSubject<String> subtext;
    @Setter @Getter private BehaviorSubject<SpannableString> bio;
    @Setter @Getter private Observable<Boolean> following;

    public ForeignProfileInformation(String id, String concernedUsername, BehaviorSubject<String> displayName, BehaviorSubject<String> subtext, BehaviorSubject<SpannableString> bio, Observable<Boolean> following) {
        this.id = id;
        this.concernedUsername = concernedUsername;
        this.displayName = displayName;
        this.subtext = subtext;
        this.bio = bio;
        this.following = following;
    }

    /**
     * Implements IScrollable; id has a Lombok setter but its getter is written here.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Only concernedUsername is compared, so two instances with different ids but the same
     * username count as equal. Exact class equality rules out subclasses.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ForeignProfileInformation that = (ForeignProfileInformation) obj;
        return Objects.equals(concernedUsername, that.concernedUsername);
    }

    /**
     * Hashes the same single field as equals, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(concernedUsername);
    }
}
