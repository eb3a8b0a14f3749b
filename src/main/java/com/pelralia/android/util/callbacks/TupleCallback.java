/*
 * Delivers two values, of types A and B, in one call.
 */
package com.pelralia.android.util.callbacks;

public interface TupleCallback<A, B> {

    void onResult(A a, B b);

}
