/*
 * Builds a picker page in onCreateView: it reads the subclass's arguments, asks the subclass for
 * its adapter, wires the adapter's taps to the hooks through ItemListener, lets the subclass fill
 * the bottom frame, loads the first org and draws the navigation. The navigation list is shared
 * state: openLowerLevel appends to it and a navigation tap cuts it back. The check handlers flip
 * the selection flag on the Org or User before calling the subclass hook, so the hooks see the new
 * state. setRoot and setCallBack must be called before the page is used, because finish sends its
 * result through the callback.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.listener.CallBack;
import com.dalvomex.hap.plugin.android.personselector.viewholder.UserViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A picker page: a navigation bar (the orgs opened so far), the list of one org's rows and a bottom
 * frame the subclass fills. Taps on the rows go to the subclass's hooks (by default they do nothing);
 * finish sends the picked items through the CallBack as a JSON array.
 */
public abstract class AbsBaseSelectorFragment extends Fragment {
    /**
     * Set only in onCreateView and null before that; addEnsureButton and showNavigation rely on
     * it.
     */
    protected Context context;
    private CallBack callBack;
    /**
     * Only the value 1 changes behaviour; the default 0 allows only users who are not
     * NOT_ACTIVATET to be picked.
     */
    private int canSelectNotActive;
    /**
     * Created by the subclass in each onCreateView; setQueryOrg and redraw act on it, so they can
     * run only after the view exists.
     */
    private AbsBaseAdapter adapter;
    private LinearLayout llNavigation;
    private Org root;
    /**
     * A mutable path from the root to the shown org. Its tail is cleared in place when a
     * navigation entry is tapped.
     */
    private List<Org> navigation;

    /**
     * Called from onCreateView after initArgumentsData, so the subclass can build the adapter from
     * the arguments it read there.
     */
    protected abstract AbsBaseAdapter getAbsBaseAdapter();

    protected void initArgumentsData() { }

    protected void frameBottomAddChild(FrameLayout frameBottom) { }

    /** The orgs from the root to the one shown, or null for a page without navigation. */
    protected List<Org> getNavigationOrgs() {
        return navigation;
    }

    /** The org shown first, or null when the rows come later through setQueryOrg. */
    protected Org getOrg() {
        return root;
    }

    protected void onClickOrgItem(Org org) { }

    protected void onClickUserItem(User user) { }

    protected void onClickUserIsFull() { }

    protected void onClickOrgIsFull() { }

    protected void onClickOrgItemCheckIcon(Object object, boolean add) { }

    protected void onClickUserItemCheckIcon(Object object, boolean add) { }

    protected void afterClickCheck() { }

    /** A browsing page starts at root, the first entry of its navigation. */
    protected void setRoot(Org root) {
        this.root = root;
        // The list is copied because Collections.singletonList is immutable, and the add in
        // openLowerLevel would otherwise throw UnsupportedOperationException.
        navigation = new ArrayList<>(Collections.singletonList(root));
    }

    /** 1: users who are not activated may be picked too. */
    public void setCanSelectNotActive(int canSelectNotActive) {
        this.canSelectNotActive = canSelectNotActive;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.personselection_fragment_selector, container, false);
        // Runs before getAbsBaseAdapter and frameBottomAddChild, so both can use the arguments it
        // reads.
        initArgumentsData();
        adapter = getAbsBaseAdapter();
        adapter.setListener(new ItemListener());
        RecyclerView list = view.findViewById(R.id.personselection_fragment_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        llNavigation = view.findViewById(R.id.personselection_fragment_navigation);
        frameBottomAddChild(view.findViewById(R.id.personselection_fragment_bottom));
        // With no org, the list stays empty until a subclass calls setQueryOrg, as the search
        // pages do.
        if (getOrg() != null) setQueryOrg(getOrg());
        showNavigation();
        return view;
    }

    protected String getBtName() {
        return getString(R.string.personselection_ensure);
    }

    protected void setQueryOrg(Org org) {
        adapter.setOrg(org);
    }

    /**
     * Requires setCallBack to have been called; with a null callBack, onEvent throws
     * NullPointerException. A one-user list is sent as a one-element JSON array.
     */
    protected void finish(List<?> items) {
        callBack.onEvent(JSON.toJSONString(items));
    }

    /**
     * Only for pages with a navigation list; with a null list, add throws. It grows the path by
     * one level, shows that org's rows and redraws the navigation.
     */
    protected void openLowerLevel(Org org) {
        getNavigationOrgs().add(org);
        setQueryOrg(org);
        showNavigation();
    }

    /** Adds the ensure button, labelled getBtName(), to the bottom frame. */
    protected Button addEnsureButton(FrameLayout frameBottom, View.OnClickListener onClick) {
        View bottomView = LayoutInflater.from(context).inflate(R.layout.multi_person_selection_buttom_view, null);
        Button button = bottomView.findViewById(R.id.btEnsure);
        button.setText(getBtName());
        button.setOnClickListener(onClick);
        frameBottom.addView(bottomView);
        return button;
    }

    /** getBtName() + "(n)" on the selection colours, or the plain label when nothing is selected. */
    protected void updateEnsureButton(Button button, int count) {
        // With a count of 3 the label becomes getBtName() + "(3)" on the selector background. A
        // count of 0 clears the background to colour 0 (transparent) and restores the plain label.
        if (count > 0) {
            button.setBackgroundResource(R.drawable.person_selection_btn_ensure_selector);
            button.setTextColor(getResources().getColor(R.color.personselection_btn_select_text_color));
            button.setText(getBtName() + "(" + count + ")");
        } else {
            button.setBackgroundColor(0);
            button.setText(getBtName());
            button.setTextColor(getResources().getColor(R.color.navigation_text_selected_color));
        }
    }

    /** Adds the checked items to selected (each once) or takes them out; the button shows the count. */
    @SuppressWarnings("unchecked")
    protected <T> void check(List<T> selected, Object items, boolean add, Button button) {
        // items must be a List whose elements fit T. The listener passes a one-element ArrayList.
        // Adding [a, b] to [a] gives [a, b], because contains skips a; removing [a] then gives
        // [b], because remove drops the first equal element.
        for (T item : (List<T>) items) {
            if (!add) selected.remove(item);
            else if (!selected.contains(item)) selected.add(item);
        }
        updateEnsureButton(button, selected.size());
    }

    protected void redraw() {
        adapter.notifyDataSetChanged();
    }

    private void showNavigation() {
        List<Org> navigation = getNavigationOrgs();
        // A page without navigation hides the bar and builds nothing.
        llNavigation.setVisibility(navigation == null ? View.GONE : View.VISIBLE);
        if (navigation == null) return;
        // The bar is rebuilt from scratch on every call, so the entries always match the current
        // list.
        llNavigation.removeAllViews();
        for (int i = 0; i < navigation.size(); i++) {
            // An effectively final copy of i, because the click lambda below cannot capture the
            // loop variable.
            int level = i;
            TextView item = new TextView(context);
            // For the path [A, B] the entries read "A" and " > B". The last entry is coloured as
            // the org being shown.
            item.setText(i == 0 ? navigation.get(i).getOrgname() : " > " + navigation.get(i).getOrgname());
            if (i == navigation.size() - 1) {
                item.setTextColor(getResources().getColor(R.color.navigation_text_selected_color));
            }
            item.setOnClickListener(v -> {
                // Tapping level 1 of [A, B, C] clears subList(2, 3), leaving [A, B], and shows B.
                // Tapping the last entry clears an empty range and reloads the same org.
                navigation.subList(level + 1, navigation.size()).clear();
                setQueryOrg(navigation.get(level));
                showNavigation();
            });
            llNavigation.addView(item);
        }
    }

    private boolean canSelect(User user) {
        // A user can be picked when not NOT_ACTIVATET, or always when canSelectNotActive is 1.
        return user.getActive() != UserViewHolder.NOT_ACTIVATET || canSelectNotActive == 1;
    }

    private class ItemListener implements AbsBaseAdapter.OnItemListener {
        @Override
        public void onClickOrg(Org org) {
            onClickOrgItem(org);
        }

        @Override
        public void onClickLowerLevel(Org org) {
            openLowerLevel(org);
        }

        @Override
        public void onCheckOrg(Org org) {
            // The flag is flipped first, so the add argument equals the org's new state. The
            // singleton is copied into an ArrayList to match the List cast in check.
            org.setSelected(!org.isSelected());
            onClickOrgItemCheckIcon(new ArrayList<>(Collections.singletonList(org)), org.isSelected());
            afterClickCheck();
        }

        @Override
        public void onClickUser(User user) {
            // A tap on a user who cannot be picked is dropped without any feedback.
            if (canSelect(user)) onClickUserItem(user);
        }

        @Override
        public void onCheckUser(User user) {
            // The method returns before the toggle, so an unpickable user's flag never changes and
            // no hook runs.
            if (!canSelect(user)) return;
            user.setSelected(!user.isSelected());
            onClickUserItemCheckIcon(new ArrayList<>(Collections.singletonList(user)), user.isSelected());
            afterClickCheck();
        }
    }
}
