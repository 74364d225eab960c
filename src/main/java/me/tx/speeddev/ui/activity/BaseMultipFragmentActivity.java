package me.tx.speeddev.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Puts each fragment into its container in load(), so subclasses may override setView without
 * calling super.
 */
public abstract class BaseMultipFragmentActivity extends BaseActivity {
    public abstract List<ContainerIdFragment> getFragmentToContainer();

    @Override
    public void load() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (ContainerIdFragment containerIdFragment : getFragmentToContainer()) {
            if (containerIdFragment.bundle != null) {
                containerIdFragment.fragment.setArguments(containerIdFragment.bundle);
            }
            transaction.replace(containerIdFragment.containerId, containerIdFragment.fragment);
        }
        transaction.commit();
    }

    public static class ContainerIdFragment {
        int containerId;
        Fragment fragment;
        Bundle bundle;

        public ContainerIdFragment(int containerId, Fragment fragment, Bundle bundle) {
            this.containerId = containerId;
            this.fragment = fragment;
            this.bundle = bundle;
        }
    }
}
