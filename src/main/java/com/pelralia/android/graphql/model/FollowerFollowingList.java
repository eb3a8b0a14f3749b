/*
 * Mutable grouping of user overviews into followers, following and others around the current user,
 * plus a size count. The three lists start empty rather than null.
 */
package com.pelralia.android.graphql.model;

import com.pelralia.android.model.UserOverview;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FollowerFollowingList {
	UserOverview me;
	Integer size;
	List<UserOverview> followers = new ArrayList<>();
	List<UserOverview> following = new ArrayList<>();
	List<UserOverview> others = new ArrayList<>();

	@Override
	public String toString() {
		return "FollowerFollowingList(followers=" + getFollowers() + ", following=" + getFollowing() + ", others="
				+ getOthers() + ", me=" + getMe() + ", size=" + getSize() + ")";
	}

	// Two lists are considered equal when they have the same size
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		FollowerFollowingList list = (FollowerFollowingList) o;
		return Objects.equals(size, list.size);
	}

	@Override
	public int hashCode() {
		// Hashes only size so it agrees with equals. Two instances with the same size but
		// different lists land in the same bucket and compare equal.
		return Objects.hash(size);
	}
}
