/*
 * Data holder pairing a page of user overviews with username lists for followers, following and
 * others, the current username and a count.
 */
package com.pelralia.android.graphql.model;

import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.model.UserOverview;

import java.util.List;

import lombok.Data;

@Data
public class FollowerFollowingUsernameList {
	private PageResponse<List<UserOverview>> all;
	private List<String> followers;
	private List<String> following;
	private List<String> others;
	private String me;
	private int size;
}
