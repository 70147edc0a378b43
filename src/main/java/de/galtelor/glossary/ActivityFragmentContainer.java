/*
 * Hosts one ContainerFragment in an activity set up from intent extras and decides what the back
 * button does. onCreate reads the "fullscreen", "show_title" and "withanim" extras, prepares the
 * window and toolbar, then installs a new ContainerFragment carrying all extras unless the
 * activity is being recreated. onBackPressed first lets a child fragment with its title bar
 * enabled absorb the press, otherwise pops the container's child stack, and finishes the activity
 * with a slide-out animation only when nothing was popped.
 */
package de.galtelor.glossary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import de.galtelor.glossary.base.BaseActivity;
import de.galtelor.glossary.base.BaseFragment;
import de.galtelor.glossary.base.ContainerFragment;

public class ActivityFragmentContainer extends BaseActivity
{

    @Override
    public void onBackPressed()
    {
        boolean isPopFragment = false;
        ContainerFragment fragmentContainer = getContainerFragment();
        if(fragmentContainer!=null)
        {
            logMessage("onBackPressed() fragmentContainer: true");
            Fragment fragment = fragmentContainer.getChildFragment();

            // Becomes null when there is no child or the child is not a BaseFragment, so the title
            // bar check below is skipped.
            BaseFragment baseFragment = fragment!=null && fragment instanceof BaseFragment?(BaseFragment) fragment:null;
            logMessage("onBackPressed() baseFragment: "+(baseFragment!=null));
            // A fragment with its title bar enabled consumes the back press
            if(baseFragment!=null && baseFragment.isTitleBarEnabled())
            {
                return;
            }
            // The result of the pop decides below whether the activity stays open.
            isPopFragment = fragmentContainer.popChildFragment();
        }
        else
        {
            logMessage("onBackPressed() fragmentContainer: not exists");
        }
        logMessage("onBackPressed() isPopFragment: "+isPopFragment);

        // Reached with isPopFragment false both when no container exists and when the container
        // had nothing to pop.
        if(!isPopFragment)
        {
            finish();
            // Uses the left-to-right slide, the reverse of the transition ActivityMain uses when
            // it opens this activity.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        boolean isFullscreen = getIntent().getBooleanExtra("fullscreen", false);
        // Fullscreen always wins over the "show_title" extra, e.g. fullscreen=true with
        // show_title=true still gives false.
        boolean isShowActionBar = !isFullscreen && getIntent().getBooleanExtra("show_title", true);
        boolean isWithAnim = getIntent().getBooleanExtra("withanim", true);

        if(isFullscreen)
        {
            // Android requires window features to be requested before setContentView, which is why
            // this block comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_fragment_container);
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        // getSupportActionBar is only valid after setToolbar has installed the toolbar above.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.zurueck50x50);
        if(!isShowActionBar)
        {
            getSupportActionBar().hide();
        }
        // After a recreation the fragment manager has already restored the container.
        if(savedInstanceState != null)
        {
            return;
        }
        ContainerFragment containerFragment = new ContainerFragment();
        // The whole extras bundle is forwarded, so the container sees the same keys the caller put
        // in the intent.
        containerFragment.setArguments(getIntent().getExtras());

        // The "withanim" extra picks replaceFragment with its flag set or a plain addFragment.
        if(isWithAnim)
        {
            replaceFragment(containerFragment, true);
        }
        else
        {
            addFragment(containerFragment);
        }
    }
}
