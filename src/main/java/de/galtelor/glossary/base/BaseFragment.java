/*
 * Base fragment that subclasses can opt into local broadcasts with. When useBroadcastReceiver
 * returns true, a receiver for the IntentKeys.broadcastActionKey action is registered with
 * LocalBroadcastManager on attach and removed on detach. Each intent it receives is reduced to the
 * int extra stored under contentBroadcastActionKey, and that value goes to onBroadcastReceived
 * together with the intent. Helpers cast the host to BaseActivity and the parent to
 * ContainerFragment.
 */
package de.galtelor.glossary.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import de.galtelor.glossary.App;
import de.galtelor.glossary.IntentKeys;
import de.sylarex.app.BasicFragment;

public class BaseFragment extends BasicFragment {

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra yields 0, and that value is also the index into
            // App.BROADCAST_ACTIONS for the log text.
            int broadcastAction = intent.getIntExtra(IntentKeys.contentBroadcastActionKey, 0);
            log("BroadcastReceiver onReceive() intent action:" + action  + " broadcastAction:" + broadcastAction + " ("+ App.BROADCAST_ACTIONS[broadcastAction] + ")");
            onBroadcastReceived(broadcastAction, intent);
        }
    };

    /**
     * Hook for subclasses; the default ignores every event.
     */
    public void onBroadcastReceived(int broadcastEvent, Intent intent) {


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onDetach() unregisters under the same check, so useBroadcastReceiver must return the same value
        // for the fragment's whole lifetime.
        if (useBroadcastReceiver()) {
            log("BroadcastReceiver Fragment added");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(IntentKeys.broadcastActionKey));
        }
    }

    /**
     * Returns null when the fragment has no parent, and also when the parent is not a
     * ContainerFragment.
     */
    public ContainerFragment getParentContainer() {
        Fragment fragment = getParentFragment();
        return fragment != null && fragment instanceof ContainerFragment ? (ContainerFragment) fragment : null;
    }

    public boolean isTitleBarEnabled() {
        return false;
    }

    public boolean useBroadcastReceiver() {
        return false;
    }

    /**
     * Throws ClassCastException if the host activity is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (useBroadcastReceiver()) {
            log("BroadcastReceiver Fragment removed");
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
    }
}
