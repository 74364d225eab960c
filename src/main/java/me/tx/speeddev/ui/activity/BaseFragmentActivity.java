/*
 * Narrows the multi-fragment activity to one fragment: getFragmentToContainer wraps the subclass's
 * container id, fragment and bundle in a list with a single entry.
 */
package me.tx.speeddev.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentActivity extends BaseMultipFragmentActivity {
    public abstract Fragment getFragment();
    public abstract int getContainerId();
    public abstract Bundle getBundle();
    /**
     * A new list is built on each call, so getFragment and getBundle run again every time.
     */
    @Override
    public List<ContainerIdFragment> getFragmentToContainer() {
        List<ContainerIdFragment> containerIdFragmentList=new ArrayList<>();
        containerIdFragmentList.add(new ContainerIdFragment(getContainerId(),getFragment(),getBundle()));
        return containerIdFragmentList;
    }
}
