/*
 * Wraps FragmentManager transactions. replace and transact swap the fragment in a container, add
 * puts one in without replacing, and all three finish through commit, which picks
 * commitAllowingStateLoss or commit. replace is transact with animations forced on; the two take
 * their boolean flags in different orders. clear empties the back stack that transact fills when
 * addToBackStack is set.
 */
package de.sylarex.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Commits fragments into a container under a tag, optionally animated and on the back stack.
 */
public final class FragmentHelper {

    private FragmentHelper() {
    }

    /**
     * Replaces the container's fragment, always with the given animations.
     */
    public static void replace(FragmentManager manager, Fragment fragment, int containerId, boolean allowStateLoss,
                               boolean addToBackStack, String tag, int enter, int exit, int popEnter, int popExit) {
        // The order here differs from this method's signature: addToBackStack, then true for the
        // animations, then allowStateLoss.
        transact(manager, fragment, containerId, addToBackStack, true, allowStateLoss, tag, enter, exit, popEnter, popExit);
    }

    /**
     * Adds the fragment to the container without animation or back stack entry.
     */
    public static void add(FragmentManager manager, Fragment fragment, int containerId, boolean allowStateLoss, String tag) {
        commit(manager.beginTransaction().add(containerId, fragment, tag), allowStateLoss);
    }

    /**
     * Replaces the container's fragment; the animations apply only with useExtraAnimation.
     */
    public static void transact(FragmentManager manager, Fragment fragment, int containerId, boolean addToBackStack,
                                boolean useExtraAnimation, boolean allowStateLoss, String tag,
                                int enter, int exit, int popEnter, int popExit) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (useExtraAnimation) {
            // The four ids are the entering and exiting animations, then the reverse pair used
            // when the entry is popped.
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        }
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            // The back stack entry is named by the tag, so it can later be popped by that name.
            transaction.addToBackStack(tag);
        }
        commit(transaction, allowStateLoss);
    }

    /**
     * Pops every back stack entry.
     */
    public static void clear(FragmentManager manager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops all entries, and the pop runs
        // asynchronously.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private static void commit(FragmentTransaction transaction, boolean allowStateLoss) {
        // commit throws IllegalStateException once the host has saved its state;
        // commitAllowingStateLoss goes ahead, and the change may be lost on restore.
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
