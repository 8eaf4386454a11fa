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
    private AbsBaseAdapter adapter;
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
        if (!hidden) updateEnsureButton(btEnsure, selectedUsers.size());
    }

    @Override
    protected void initArgumentsData() { }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        if (adapter == null) adapter = new MultiPersonSelectionAdapter(null);
        return adapter;
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        btEnsure = addEnsureButton(frameBottom, v -> {
            if (getListener() != null) getListener().onClickEnture();
        });
    }

    @Override
    protected List<Org> getNavigationOrgs() {
        return null;
    }

    @Override
    protected Org getOrg() {
        return null;
    }

    @Override
    protected void onClickOrgItem(Org org) { }

    @Override
    protected void onClickUserItem(User user) { }

    @Override
    protected void onClickUserIsFull() { }

    @Override
    protected void onClickOrgIsFull() { }

    @Override
    protected void onClickOrgItemCheckIcon(Object object, boolean addORsub) { }

    @Override
    @SuppressWarnings("unchecked")
    protected void onClickUserItemCheckIcon(Object object, boolean addORsub) {
        for (User user : (List<User>) object) {
            if (!addORsub) selectedUsers.remove(user);
            else if (!selectedUsers.contains(user)) selectedUsers.add(user);
        }
        updateEnsureButton(btEnsure, selectedUsers.size());
    }

    @Override
    protected void afterClickCheck() {
        org.computeSlectedChilds();
        getAbsBaseAdapter().notifyDataSetChanged();
    }
}
