/*
 * Declares the getId string key that the feed models here implement.
 */
package com.pelralia.android.model.base;

public interface IScrollable {
  String getId();
}
