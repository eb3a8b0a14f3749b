/*
 * Tracks who is listening to a live item and turns that into one display sentence. A bounded list
 * keeps a few named listeners, and its first two entries supply images and names. A separate total
 * count, updated by init, join and leave events, decides the wording. A flag records that the
 * current user is listening but was removed from the named list, so the text can say "you". Only
 * init fills the named list: onJoined changes just the count, and onLeft removes names.
 */
package com.pelralia.android.model.feeditems;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.FixedSizeNonDuplicateArrayList;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.List;

public class FeedItemLiveListener {
    /**
     * Created with capacity 6, though only the first two entries are ever read back.
     */
    private FixedSizeNonDuplicateArrayList<UserOverview> list = new FixedSizeNonDuplicateArrayList<>(6);
    private int totalListenerSize = 0;

    public FeedItemLiveListener() { }

    /**
     * Records only the size of the given list; its entries are not added to the named list.
     */
    public FeedItemLiveListener(List<UserOverview> list) {
        if (list == null) {
            totalListenerSize = 0;
        } else {
            totalListenerSize = list.size();
        }
    }

    public int getTotalListenerSize() {
        return totalListenerSize;
    }

    /**
     * Set only by init with hideMe, and may be cleared by onLeft with hideMe. It keeps its value
     * when init runs without hideMe.
     */
    private boolean meListening;

    /**
     * With hideMe, the current user is removed from the caller's own content list before copying,
     * and meListening becomes whether that removal found a match. A null content leaves the named
     * list and flag unchanged but still updates the total.
     */
    public void init(List<UserOverview> content, int totalSize, boolean hideMe) {

        totalListenerSize = totalSize;

        if (content != null) {
            if (hideMe) {
                meListening = content.remove(new UserOverview(Playd.myUsername()));
            }
            // Clearing first makes init a full replacement rather than a merge.
            list.clear();
            list.addAll(content);
        }
    }

    /**
     * Removes the entry equal to a UserOverview built from the username, then adopts the given
     * total. An exception anywhere stops the remaining steps and is only printed, so if removal
     * throws, the total is not updated either.
     */
    public void onLeft(String username, int totalSize, boolean hideMe) {
        try {
            list.remove(new UserOverview(username));
            totalListenerSize = totalSize;

            if (hideMe) {
                // Once cleared, the flag is never set again here; only a later init can restore
                // it.
                meListening = meListening && !(username.equals(Playd.myUsername()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onJoined(int totalSize) {
        totalListenerSize = totalSize;
    }


    public String getFirstImageUrl() {
        return list.size() > 0 ? list.get(0).getProfileImage() : null;
    }

    public String getSecondImageUrl() {
        return list.size() > 1 ? list.get(1).getProfileImage() : null;
    }

    /**
     * Picks a sentence from the total count and the flag, then fills in as many names as the list
     * provides. The counts passed to the templates are the listeners not named: with the flag set,
     * the user and one name together account for two.
     */
    public String getText() {
        String username = list.size() > 0 ? list.get(0).getUsername() : null;
        String username2 = list.size() > 1 ? list.get(1).getUsername() : null;

        String result;
        // A total of zero or below always reads as nobody listening, even if names remain in the
        // list.
        if (totalListenerSize <= 0) {
            result = BasicToolkit.getString(R.string.listeners_nobody_is_listening);
        } else if (totalListenerSize == 1) {
            // With a total of one and the flag set, the single listener is the user, so any listed
            // names are ignored.
            if (meListening) {
                result = BasicToolkit.getString(R.string.listeners_you_are_listening);
            } else if (username != null) {
                result = String.format(
                        BasicToolkit.getString(R.string.listeners_x_is_listening),
                        username);
            } else {
                result = BasicToolkit.getString(R.string.listeners_one_is_listening);
            }
        } else if (totalListenerSize == 2) {
            // For a total of two with the flag set, only the first name can appear.
            if (meListening) {
                if (username != null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_you_and_x_are_listening),
                            username);
                } else {
                    result = BasicToolkit.getString(R.string.listeners_you_and_one_other_are_listening);
                }
            } else {
                if (username == null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_n_are_listening),
                            2);
                } else if (username2 == null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_x_and_one_other_are_listening),
                            username);
                } else {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_x_and_y_are_listening),
                            username,
                            username2);
                }
            }
        } else if (totalListenerSize == 3) {
            if (meListening) {
                if (username == null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_you_and_n_others_are_listening),
                            2);
                } else {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_you_x_and_one_other_are_listening),
                            username);
                }
            } else {
                if (username == null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_n_are_listening),
                            3);
                } else if (username2 == null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_x_and_n_others_are_listening),
                            username,
                            2);
                } else {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_x_y_and_one_other_are_listening),
                            username,
                            username2);
                }
            }
        } else {
            // Example: total 6 with the flag set and a first name present gives you, that name and
            // 4 others, from 6 minus 2. Without the flag and with two names, the count is also 6
            // minus 2, but it then excludes those two names.
            if (meListening) {
                if (username == null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_you_and_n_others_are_listening),
                            totalListenerSize - 1);
                } else {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_you_x_and_n_others_are_listening),
                            username,
                            totalListenerSize - 2);
                }
            } else {
                if (username == null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_n_are_listening),
                            totalListenerSize);
                } else if (username2 == null) {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_x_and_n_others_are_listening),
                            username,
                            totalListenerSize - 1);
                } else {
                    result = String.format(
                            BasicToolkit.getString(R.string.listeners_x_y_and_n_others_are_listening),
                            username,
                            username2,
                            totalListenerSize - 2);
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "\nFeedItemLiveListener{" +
                "\nlist=" + list +
                "\n, totalListenerSize=" + totalListenerSize +
                "\n, meListening=" + meListening +
                "\n}";
    }


}
