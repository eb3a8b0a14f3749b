/*
 * Names two activity kinds: a followed user going live, and a follow.
 */
package com.pelralia.android.model.activities;

public enum ActivityType {
  FOLLOWED_USER_LIVE, FOLLOW
}
