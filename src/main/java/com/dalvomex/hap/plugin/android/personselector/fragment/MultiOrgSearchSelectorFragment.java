/*
 * Shows search results for multi-org selection, with an ensure button at the bottom. newInstance
 * stores the caller's org and selected list by reference, so check-icon taps here add to or remove
 * from that same list. After each check change, updateBtEnsure restyles the button and shows the
 * count. afterClickCheck recomputes the org's selected children and redraws the list. The ensure
 * button only notifies the listener; the other item callbacks do nothing, and getOrg and
 * getNavigationOrgs return null.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiOrgSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 多部门搜索
 */
public class MultiOrgSearchSelectorFragment extends AbsOrgSearchFragment {

    private MultiOrgSelectionAdapter multiOrgSelectionAdapter;
    private List<Org> selectedOrgs;
    private Button btEnsure;
    private Org org;

    public MultiOrgSearchSelectorFragment() { }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The selected list is shared with the caller, so it can change while this fragment is
        // hidden; the button is refreshed each time the fragment is shown.
        if (!hidden) updateBtEnsure();
    }

    public static MultiOrgSearchSelectorFragment newInstance(Org org,
                                                             List<Org> selectedOrgs) {
        MultiOrgSearchSelectorFragment fragment = new MultiOrgSearchSelectorFragment();
        fragment.setOrg(org);
        fragment.setSelectedOrgs(selectedOrgs);
        return fragment;
    }

    public void setOrg(Org org) { this.org = org; }

    private void setSelectedOrgs(List<Org> selectedOrgs) {  this.selectedOrgs = selectedOrgs; }


    @Override
    protected void initArgumentsData() { }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        // Built once and cached, so later calls, such as the one in afterClickCheck, redraw the
        // same adapter; lower levels are not shown for results.
        if (multiOrgSelectionAdapter == null) {
            multiOrgSelectionAdapter = new MultiOrgSelectionAdapter(null) ;
            multiOrgSelectionAdapter.setShowLowerLevel(false);
        }
        return multiOrgSelectionAdapter;
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        View bottomView = LayoutInflater.from(context).inflate(R.layout.multi_person_selection_buttom_view, null);
        this.btEnsure =
                bottomView.findViewById(R.id.btEnsure);
        btEnsure.setText(getBtName());
        frameBottom.addView(bottomView);
        btEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Going back to browsing is left to the listener; nothing is selected or finished
                // here.
                if (getListener() != null) getListener().onClickEnture();
            }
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
    protected void onClickOrgItemCheckIcon(Object object, boolean add) {

        if (object != null) {
            // object must be an ArrayList of Org, and contains and remove rely on Org equality.
            // Example: with [A] selected, adding [A, B] gives [A, B] and the button reads name(2);
            // removing [B, C] then leaves [A].
            ArrayList <Org> newOrgs = (ArrayList<Org>) object;
            if (add) {
                for (Org org : newOrgs) {
                    if (!selectedOrgs.contains(org)) selectedOrgs.add(org);
                }
            } else {
                for (Org org : newOrgs) {
                    if (selectedOrgs.contains(org)) selectedOrgs.remove(org);
                }
            }
        }
        updateBtEnsure();
    }

    @Override
    protected void onClickUserItemCheckIcon(Object object, boolean add) {

    }

    @Override
    protected void afterClickCheck( ) {
        org.computeSlectedChilds();
        getAbsBaseAdapter().notifyDataSetChanged();

    }

    private void updateBtEnsure() {
        // An empty selection shows a transparent background (color 0) and the bare name; otherwise
        // the ensure style is applied and the count is appended.
        if (selectedOrgs.size() > 0) {
            btEnsure.setBackgroundResource(R.drawable.person_selection_btn_ensure_selector);
            btEnsure.setTextColor(getResources().getColor(R.color.personselection_btn_select_text_color));
            btEnsure.setText(getBtName() +"("+ selectedOrgs.size() +")");
        } else {
            btEnsure.setBackgroundColor(0);
            btEnsure.setText(getBtName());
            btEnsure.setTextColor(getResources().getColor(R.color.navigation_text_selected_color));
        }
    }

}
