/*
 * Shows search results for single-org selection: tapping an org finishes at once with a one-item
 * list, so there is no bottom bar and the check, user and full callbacks do nothing.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SingleOrgSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 单部门搜索。
 */
public class SingleOrgSearchSelectorFragment extends AbsOrgSearchFragment {

    private ArrayList<Org> orgs;
    public SingleOrgSearchSelectorFragment() {
    }


    @Override
    protected void initArgumentsData() {
        // Created here for onClickOrgItem, which refills it for each chosen org.
        this.orgs = new ArrayList<>();

    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        // A new adapter is built on every call, unlike the cached adapter in the multi-select
        // fragment.
        SingleOrgSelectionAdapter adapter = new SingleOrgSelectionAdapter(null) ;
        adapter.setShowLowerLevel(false);
        return adapter;
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom)
    {
        // The cast requires the bottom frame to sit in a RelativeLayout. Zero height collapses the
        // frame, since no button is needed.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) frameBottom.getLayoutParams();
        layoutParams.height = 0;
    }

    @Override
    protected void onClickOrgItem(Org org) {
        // Children and users are cleared on the tapped instance itself, and orgs is cleared
        // first, so the result holds only the tapped org.
        org.setChildren(null);
        org.setUsers(null);
        orgs.clear();
        orgs.add(org);
        finish(orgs);
    }

    @Override
    protected void onClickUserItem(User user) {

    }

    @Override
    protected void onClickOrgItemCheckIcon(Object object, boolean add) {

    }

    @Override
    protected void onClickUserItemCheckIcon(Object object, boolean add) {

    }

    @Override
    protected void afterClickCheck() {

    }

    @Override
    protected void onClickUserIsFull() {

    }

    @Override
    protected void onClickOrgIsFull() {

    }

    @Override
    protected Org getOrg() {
        return null;
    }

    @Override
    protected List<Org> getNavigationOrgs() {
        return null;
    }



}
