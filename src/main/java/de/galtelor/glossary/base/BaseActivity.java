/*
 * Shared activity base that keeps one top-level fragment in R.id.container under the tag
 * "container" and sends the toolbar up arrow and the home menu item to onBackPressed.
 * startWithFragment opens ActivityFragmentContainer and puts the fragment class name in the
 * extras, under the same "start_fragment_class" key that ContainerFragment reads in onCreate.
 */
package de.galtelor.glossary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.galtelor.glossary.ActivityFragmentContainer;
import de.galtelor.glossary.R;
import de.sylarex.app.BasicActivity;
import de.sylarex.app.FragmentHelper;

public class BaseActivity extends BasicActivity {

    /**
     * Returned by getToolbar, whose callers put their own title bar into it; this class never
     * assigns it.
     */
    protected Toolbar toolbar;

    /**
     * A null bundle is replaced by a new one. A non-null bundle is changed in place, because the
     * class name is written into the caller's own object, and every other entry in it is passed
     * along as an intent extra.
     */
    public static void startWithFragment(Context context, Bundle bundle, Class<? extends Fragment> fragmentClass) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(context, ActivityFragmentContainer.class);
        bundle.putString("start_fragment_class", fragmentClass.getName());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Clears the back stack first, so earlier entries are dropped before the new fragment goes in
     * under the "container" tag.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        clearBackStack();
        FragmentHelper.replace(getSupportFragmentManager(), fragment, R.id.container, false, addToBackStack, "container", R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Adds without clearing the back stack, under the same "container" tag that
     * getContainerFragment looks for.
     */
    public void addFragment(Fragment fragment) {
        FragmentHelper.add(getSupportFragmentManager(), fragment, R.id.container, false, "container");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void enableHomeButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void disableHomeIcon() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    public void clearBackStack() {
        FragmentHelper.clear(getSupportFragmentManager());
    }

    /**
     * Returns null when no fragment has the "container" tag, and also when the one found is not a
     * ContainerFragment.
     */
    public ContainerFragment getContainerFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("container");
        return fragment != null && fragment instanceof ContainerFragment ? (ContainerFragment) fragment : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
