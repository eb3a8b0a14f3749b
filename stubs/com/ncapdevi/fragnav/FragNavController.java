package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stands in for the controller of the FragNav library (com.ncapdevi:frag-nav), which the field
 * name ActivityMain.fragNavController points to and which is not served in a version that fits.
 * <p></p>
 * It keeps one stack of fragments per bottom-bar tab, all in one container. The top fragment of
 * the current tab is shown; every other fragment stays added but hidden, so the fragments get
 * onHiddenChanged instead of losing their views. Only a pop removes a fragment. The root fragment
 * of a tab is created through the RootFragmentListener the first time the tab is used, and a pop
 * never removes it.
 */
public class FragNavController {

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    /**
     * Called after every change of the shown fragment, with the new top of the current stack.
     */
    public interface TransactionListener {
        void onFragmentTransaction(Fragment fragment);
    }

    private static final String EXTRA_CURRENT_INDEX = "FragNavController_currentIndex";
    private static final String EXTRA_TAG_COUNT = "FragNavController_tagCount";
    private static final String EXTRA_STACK = "FragNavController_stack_";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final RootFragmentListener rootFragmentListener;
    private final List<Stack<Fragment>> fragmentStacks;

    private TransactionListener transactionListener;
    private int currentIndex = -1;
    private int tagCount;

    public FragNavController(FragmentManager fragmentManager, int containerId, int numberOfTabs, RootFragmentListener rootFragmentListener) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.rootFragmentListener = rootFragmentListener;

        fragmentStacks = new ArrayList<>(numberOfTabs);
        for (int i = 0; i < numberOfTabs; i++) {
            fragmentStacks.add(new Stack<>());
        }
    }

    public void setTransactionListener(TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }

    // =====================================================================================
    /**
     * Shows the top of the stack of this tab. A tab used for the first time gets its root
     * fragment.
     */
    public void switchTab(int index) {

        if (index == currentIndex && !fragmentStacks.get(index).isEmpty()) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment currentFragment = getCurrentFrag();
        if (currentFragment != null) transaction.hide(currentFragment);

        currentIndex = index;
        showTopOrAddRoot(transaction);

        transaction.commitAllowingStateLoss();
        notifyTransaction();
    }

    /**
     * Adds the fragment on top of the current stack and hides the one below it.
     */
    public void pushFragment(Fragment fragment) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Pushing before any tab was shown (e.g. a screen the start-up checks open) builds the
        // current tab's root first, so the pushed screen always has a screen below it.
        if (currentIndex < 0) currentIndex = 0;
        if (fragmentStacks.get(currentIndex).isEmpty()) showTopOrAddRoot(transaction);

        transaction.hide(fragmentStacks.get(currentIndex).peek());
        transaction.add(containerId, fragment, nextTag());
        fragmentStacks.get(currentIndex).push(fragment);

        transaction.commitAllowingStateLoss();
        notifyTransaction();
    }

    public void popFragment() {
        popFragments(1);
    }

    /**
     * Removes up to count fragments from the top of the current stack. The root stays.
     */
    public void popFragments(int count) {

        if (currentIndex < 0) return;

        Stack<Fragment> stack = fragmentStacks.get(currentIndex);
        int pops = Math.min(count, stack.size() - 1);
        if (pops <= 0) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < pops; i++) {
            transaction.remove(stack.pop());
        }
        transaction.show(stack.peek());

        transaction.commitAllowingStateLoss();
        notifyTransaction();
    }

    /**
     * Pops the current stack down to its root.
     */
    public void clearStack() {
        if (currentIndex < 0) return;
        popFragments(fragmentStacks.get(currentIndex).size() - 1);
    }

    // =====================================================================================
    /**
     * A copy of the current stack, bottom first. Changing it does not change the controller.
     */
    public Stack<Fragment> getCurrentStack() {
        Stack<Fragment> copy = new Stack<>();
        if (currentIndex >= 0) copy.addAll(fragmentStacks.get(currentIndex));
        return copy;
    }

    public Fragment getCurrentFrag() {
        if (currentIndex < 0 || fragmentStacks.get(currentIndex).isEmpty()) return null;
        return fragmentStacks.get(currentIndex).peek();
    }

    public int getCurrentStackIndex() {
        return currentIndex;
    }

    public boolean isRootFragment() {
        return currentIndex < 0 || fragmentStacks.get(currentIndex).size() <= 1;
    }

    // =====================================================================================
    /**
     * Stores the tags of every stack. The fragments themselves are saved by the FragmentManager.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CURRENT_INDEX, currentIndex);
        outState.putInt(EXTRA_TAG_COUNT, tagCount);

        for (int i = 0; i < fragmentStacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : fragmentStacks.get(i)) tags.add(fragment.getTag());
            outState.putStringArrayList(EXTRA_STACK + i, tags);
        }
    }

    /**
     * Rebuilds the stacks from the fragments the FragmentManager restored. Call after
     * super.onCreate of the activity.
     */
    public void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        tagCount = savedInstanceState.getInt(EXTRA_TAG_COUNT, 0);

        for (int i = 0; i < fragmentStacks.size(); i++) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(EXTRA_STACK + i);
            if (tags == null) continue;

            for (String tag : tags) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment != null) fragmentStacks.get(i).push(fragment);
            }
        }

        currentIndex = savedInstanceState.getInt(EXTRA_CURRENT_INDEX, -1);
        notifyTransaction();
    }

    // =====================================================================================
    private void showTopOrAddRoot(FragmentTransaction transaction) {
        Stack<Fragment> stack = fragmentStacks.get(currentIndex);

        if (stack.isEmpty()) {
            Fragment root = rootFragmentListener.getRootFragment(currentIndex);
            transaction.add(containerId, root, nextTag());
            stack.push(root);
        } else {
            transaction.show(stack.peek());
        }
    }

    private String nextTag() {
        return getClass().getSimpleName() + "_" + currentIndex + "_" + (tagCount++);
    }

    private void notifyTransaction() {
        if (transactionListener != null) transactionListener.onFragmentTransaction(getCurrentFrag());
    }
}
