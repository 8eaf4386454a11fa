package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.widget.FrameLayout;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SingleOrgSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SinglePersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses the org tree from its root. Person picker: a tap on an org opens it, a tap on a user
 * picks the user. Org picker: a tap on an org picks it, "下级" opens it.
 */
public class SingleSelectorFragment extends AbsBaseSelectorFragment {
    private final List<Org> navigation = new ArrayList<>();
    private Org root;
    private boolean persons;

    public static SingleSelectorFragment newInstance(Org root, boolean persons) {
        SingleSelectorFragment fragment = new SingleSelectorFragment();
        fragment.root = root;
        fragment.persons = persons;
        fragment.navigation.add(root);
        return fragment;
    }

    @Override
    protected void initArgumentsData() { }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        if (!persons) return new SingleOrgSelectionAdapter(null);
        AbsBaseAdapter adapter = new SinglePersonSelectionAdapter(null);
        adapter.setShowLowerLevel(false);
        return adapter;
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) { }

    @Override
    protected List<Org> getNavigationOrgs() {
        return navigation;
    }

    @Override
    protected Org getOrg() {
        return root;
    }

    @Override
    protected void onClickOrgItem(Org org) {
        if (persons) {
            openLowerLevel(org);
            return;
        }
        // As in the org search: the result holds only the org.
        org.setChildren(null);
        org.setUsers(null);
        finish(Collections.singletonList(org));
    }

    @Override
    protected void onClickUserItem(User user) {
        finish(Collections.singletonList(user));
    }

    @Override
    protected void onClickUserIsFull() { }

    @Override
    protected void onClickOrgIsFull() { }

    @Override
    protected void onClickOrgItemCheckIcon(Object object, boolean addORsub) { }

    @Override
    protected void onClickUserItemCheckIcon(Object object, boolean addORsub) { }

    @Override
    protected void afterClickCheck() { }
}
