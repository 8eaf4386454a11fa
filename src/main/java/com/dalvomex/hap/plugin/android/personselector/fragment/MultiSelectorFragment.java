package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.widget.Button;
import android.widget.FrameLayout;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiOrgSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiPersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;

import java.util.List;

/**
 * Browses the org tree from its root with check icons (on users in the person picker, on orgs in
 * the org picker); the ensure button returns the selection. The selection list is shared with
 * the screen's search fragment.
 */
public class MultiSelectorFragment<T> extends AbsBaseSelectorFragment {
    private List<T> selected;
    private boolean persons;
    private Button btEnsure;

    public static <T> MultiSelectorFragment<T> newInstance(Org root, List<T> selected, boolean persons) {
        MultiSelectorFragment<T> fragment = new MultiSelectorFragment<>();
        fragment.setRoot(root);
        fragment.selected = selected;
        fragment.persons = persons;
        return fragment;
    }

    /** The search may have changed the selection while this page was hidden. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            redraw();
            updateEnsureButton(btEnsure, selected.size());
        }
    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        AbsBaseAdapter adapter = persons ? new MultiPersonSelectionAdapter(null) : new MultiOrgSelectionAdapter(null);
        adapter.setShowLowerLevel(!persons);
        return adapter;
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        btEnsure = addEnsureButton(frameBottom, v -> finish(selected));
    }

    @Override
    protected void onClickOrgItem(Org org) {
        if (persons) openLowerLevel(org);
    }

    @Override
    protected void onClickOrgItemCheckIcon(Object object, boolean add) {
        check(selected, object, add, btEnsure);
    }

    @Override
    protected void onClickUserItemCheckIcon(Object object, boolean add) {
        check(selected, object, add, btEnsure);
    }

    @Override
    protected void afterClickCheck() {
        getOrg().computeSlectedChilds();
        redraw();
    }
}
