/*
 * newInstance keeps the caller's tree and the caller's selection list itself, so checks made here
 * are seen by whoever else holds that list. The adapter starts empty and gets rows only when a
 * query runs. Each check updates the shared list and the button count, then recounts the selected
 * items over the whole tree.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.widget.Button;
import android.widget.FrameLayout;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiPersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.List;

/**
 * 多人员搜索: checks found users into the selection shared with the browse page; the ensure
 * button goes back to it.
 */
public class MultiPersonSearchSelectorFragment extends AbsPersonSearchFragment {
    private Org org;
    private List<User> selectedUsers;
    private Button btEnsure;

    public static MultiPersonSearchSelectorFragment newInstance(Org org, List<User> selectedUsers) {
        MultiPersonSearchSelectorFragment fragment = new MultiPersonSearchSelectorFragment();
        fragment.org = org;
        fragment.selectedUsers = selectedUsers;
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Brings the button count up to date with checks made on the other page while this one was
        // hidden.
        if (!hidden) updateEnsureButton(btEnsure, selectedUsers.size());
    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        return new MultiPersonSelectionAdapter(null);
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        btEnsure = addEnsureButton(frameBottom, v -> {
            // This button does not finish. It only notifies the listener, and does nothing when
            // there is none.
            if (getListener() != null) getListener().onClickEnture();
        });
    }

    @Override
    protected void onClickUserItemCheckIcon(Object object, boolean add) {
        check(selectedUsers, object, add, btEnsure);
    }

    @Override
    protected void afterClickCheck() {
        // The whole tree is recounted, not just the result org, so the selected counts held by
        // every org of the tree stay right.
        org.computeSlectedChilds();
        redraw();
    }
}
