/*
 * Wraps a Loop in a BehaviorSubject so that subscribers get the current loop and any later one.
 * The scroll id is built from the held loop's start timestamp.
 */
package com.pelralia.android.model.loops;

import com.pelralia.android.model.base.IScrollable;

import io.reactivex.subjects.BehaviorSubject;

import lombok.Data;

@Data
public class ObservableLoop implements IScrollable {

    private BehaviorSubject<Loop> observableMoodlist;

    public ObservableLoop(Loop loop) {
        // Null gives a subject with no value, and getId then returns the bare prefix.
        if (loop == null) {
            observableMoodlist = BehaviorSubject.create();
        } else {
            observableMoodlist = BehaviorSubject.createDefault(loop);
        }
    }

    @Override
    public String getId() {
        Loop loop = observableMoodlist.getValue();
        if (loop == null) {
            return "mymoodlist_";
        }

        return "mymoodlist_" + loop.getPlaydListStartedTimestamp();
    }

}
