/*
 * Declares an empty conference session class with no fields or methods.
 */
package com.pelralia.android.antmedia;

public class AntMediaConferenceSession {
}
