/*
 * Fragment that keeps a stack of child fragments in R.id.fragment_child_container, each added
 * under the tag "child_container" that getChildFragment looks up. On first creation it builds the
 * child by reflection from the "start_fragment_class" argument. onSaveInstanceState stores the
 * child's class name so that onCreate can build it again when no child was restored.
 * popChildFragment and isChildStackEmpty let callers step back through the child back stack, and
 * activity results are passed on to the children that are still active.
 */
package de.galtelor.glossary.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.galtelor.glossary.R;
import de.sylarex.app.FragmentHelper;

import java.util.List;

public class ContainerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // setHasOptionsMenu lets the container take part in options-menu callbacks. The layout
        // comes from the overridable getLayoutResId.
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        return inflater.inflate(getLayoutResId(), container, false);
    }

    // Forwards results to the child fragments that are still active
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null)
            return;

        List<Fragment> list = fragmentManager.getFragments();
        if (list == null || list.size() == 0)
            return;


        for (Fragment fr : list) {
            if (fr != null && !fr.isDetached() && !fr.isRemoving()) {
                fr.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Every child is added under the "child_container" tag, the tag that getChildFragment searches
     * for.
     */
    public void addChildFragment(Fragment fragment, boolean addToBackStack, boolean useExtraAnimation) {
        FragmentHelper.transact(getChildFragmentManager(), fragment, R.id.fragment_child_container, addToBackStack, useExtraAnimation, false, "child_container", R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public int getLayoutResId() {
        return R.layout.fragment_container;
    }

    public Fragment getChildFragment() {
        return getChildFragmentManager().findFragmentByTag("child_container");
    }

    /**
     * Returns true when there was an entry to pop. popBackStack only queues the pop, so the back
     * stack count drops when the manager runs its pending transactions, not before this method
     * returns.
     */
    public boolean popChildFragment() {
        boolean isNotEmpty = false;
        if (isChildStackEmpty()) {
            isNotEmpty = false;
        } else {
            isNotEmpty = true;
            getChildFragmentManager().popBackStack();
        }
        return isNotEmpty;
    }

    public boolean isChildStackEmpty() {
        log("isPopStackEmpty():" + getChildFragmentManager().getBackStackEntryCount());
        return getChildFragmentManager().getBackStackEntryCount() < 1;
    }

    // Creates the child fragment from the saved class name or the start argument, when none was
    // restored
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // After a recreation the child fragment manager has already restored the children.
        if (getChildFragment() != null)
            return;
        try {
            String classPath = null;
            // A class name saved in onSaveInstanceState takes precedence over the start argument.
            if (savedInstanceState != null) {
                classPath = savedInstanceState.getString("last_fragment_class");
            } else {
                classPath = getStringArgument("start_fragment_class");
            }
            log("onCreate(): " + classPath + " from saved state:" + (savedInstanceState != null));
            // The child class needs a public no-argument constructor. A null classPath or an
            // unknown class throws here, and the catch below handles it.
            Fragment fragment = (Fragment) Class.forName(classPath).newInstance();
            // The child gets the container's own arguments. A bundle built with
            // DetailsFragment.createArguments and passed to startWithFragment therefore reaches
            // the child.
            fragment.setArguments(getArguments());

            // The first child is added without a back stack entry. isChildStackEmpty is then true
            // and popChildFragment returns false.
            addChildFragment(fragment, false, false);
        } catch (Exception e) {
            // On any failure the error is only printed, and the container stays without a child.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Only the child's class name is kept, under the key that onCreate reads back.
        if (outState != null && getChildFragment() != null) {
            outState.putString("last_fragment_class", getChildFragment().getClass().getName());
        }
    }
}
