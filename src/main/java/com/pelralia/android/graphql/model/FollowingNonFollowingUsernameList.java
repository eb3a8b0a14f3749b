/*
 * Data holder pairing a page of user overviews with usernames split into following and others,
 * both starting as empty lists, plus a count.
 */
package com.pelralia.android.graphql.model;

import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.model.UserOverview;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class FollowingNonFollowingUsernameList {
    private PageResponse<List<UserOverview>> all;
    private List<String> following = new ArrayList<>();
    private List<String> others = new ArrayList<>();
    private int size;
}
