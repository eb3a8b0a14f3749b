/*
 * Tab host contract: rename tabs, badge them with counts, report selection.
 */
package com.pelralia.android.fragments.base;

public interface ITabFragment {

    void updateTabTitle(int position, String newTitle);

	void showBadge(int position, int count);

	int getCurrentPosition();
}
