/*
 * Declares one method that returns an implementer's identifier string.
 */
package com.pelralia.android.model.base;

public interface IListener {
  String getIdentifier();
}
