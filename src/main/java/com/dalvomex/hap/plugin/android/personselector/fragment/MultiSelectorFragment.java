package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.widget.Button;
import android.widget.FrameLayout;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiOrgSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.MultiPersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses the org tree from its root with check icons (on users in the person picker, on orgs in
 * the org picker); the ensure button returns the selection. The selection list is shared with
 * the screen's search fragment.
 */
public class MultiSelectorFragment<T> extends AbsBaseSelectorFragment {
    private final List<Org> navigation = new ArrayList<>();
    private Org root;
    private List<T> selected;
    private boolean persons;
    private AbsBaseAdapter adapter;
    private Button btEnsure;

    public static <T> MultiSelectorFragment<T> newInstance(Org root, List<T> selected, boolean persons) {
        MultiSelectorFragment<T> fragment = new MultiSelectorFragment<>();
        fragment.root = root;
        fragment.selected = selected;
        fragment.persons = persons;
        fragment.navigation.add(root);
        return fragment;
    }

    /** The search may have changed the selection while this page was hidden. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getAbsBaseAdapter().notifyDataSetChanged();
            updateEnsureButton(btEnsure, selected.size());
        }
    }

    @Override
    protected void initArgumentsData() { }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        if (adapter == null) {
            adapter = persons ? new MultiPersonSelectionAdapter(null) : new MultiOrgSelectionAdapter(null);
            adapter.setShowLowerLevel(!persons);
        }
        return adapter;
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) {
        btEnsure = addEnsureButton(frameBottom, v -> finish(selected));
    }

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
        if (persons) openLowerLevel(org);
    }

    @Override
    protected void onClickUserItem(User user) { }

    @Override
    protected void onClickUserIsFull() { }

    @Override
    protected void onClickOrgIsFull() { }

    @Override
    protected void onClickOrgItemCheckIcon(Object object, boolean addORsub) {
        check(object, addORsub);
    }

    @Override
    protected void onClickUserItemCheckIcon(Object object, boolean addORsub) {
        check(object, addORsub);
    }

    @SuppressWarnings("unchecked")
    private void check(Object object, boolean add) {
        for (T item : (List<T>) object) {
            if (!add) selected.remove(item);
            else if (!selected.contains(item)) selected.add(item);
        }
        updateEnsureButton(btEnsure, selected.size());
    }

    @Override
    protected void afterClickCheck() {
        root.computeSlectedChilds();
        getAbsBaseAdapter().notifyDataSetChanged();
    }
}
