/*
 * Flattens one org into rows: its child orgs first, then, only for person pickers, its users. Item
 * count and view types both come from orgs() and users(), which treat a null org or list as empty,
 * so positions stay consistent; setOrg swaps the level and redraws. Binding sets check icons,
 * counts and the lower-level link, and routes taps to the OnItemListener by picker kind.
 */
package com.dalvomex.hap.plugin.android.personselector.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.viewholder.UserViewHolder;

import java.util.Collections;
import java.util.List;

/**
 * Lists one org's children and, for person pickers, its users. Multi pickers show check icons
 * (orgs in org pickers, users in person pickers); "下级" opens an org's lower level. Taps go to
 * the listener.
 */
public abstract class AbsBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Orgs always come before users, so the type follows from the position alone.
     */
    private static final int TYPE_ORG = 0;
    private static final int TYPE_USER = 1;

    public interface OnItemListener {
        void onClickOrg(Org org);

        void onClickLowerLevel(Org org);

        void onCheckOrg(Org org);

        void onClickUser(User user);

        void onCheckUser(User user);
    }

    /**
     * persons decides whether users are listed, multi whether check icons show.
     */
    private final boolean persons;
    private final boolean multi;
    private Org org;
    /**
     * Read only while binding; setShowLowerLevel does not redraw, so a change shows on rows bound
     * afterwards.
     */
    private boolean showLowerLevel = true;
    private OnItemListener listener;

    protected AbsBaseAdapter(Org org, boolean persons, boolean multi) {
        this.org = org;
        this.persons = persons;
        this.multi = multi;
    }

    public void setOrg(Org org) {
        this.org = org;
        // The whole list is redrawn, since the new level may differ in every row.
        notifyDataSetChanged();
    }

    public void setShowLowerLevel(boolean showLowerLevel) {
        this.showLowerLevel = showLowerLevel;
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    private List<Org> orgs() {
        return org == null || org.getChildren() == null ? Collections.emptyList() : org.getChildren();
    }

    private List<User> users() {
        // Org pickers list no users even when the org has some.
        return !persons || org == null || org.getUsers() == null ? Collections.emptyList() : org.getUsers();
    }

    @Override
    public int getItemCount() {
        return orgs().size() + users().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 child orgs and 2 users give 5 rows; positions 0 to 2 are orgs, 3 and 4 users.
        return position < orgs().size() ? TYPE_ORG : TYPE_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_USER) {
            return new UserViewHolder(inflater.inflate(R.layout.personselection_activity_normal_selection_list_item, parent, false));
        }
        return new OrgViewHolder(inflater.inflate(R.layout.personselection_org_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            // Users follow the orgs, so position 4 with 3 orgs reads users().get(1).
            User user = users().get(position - orgs().size());
            UserViewHolder h = (UserViewHolder) holder;
            h.imgCheck.setVisibility(multi ? View.VISIBLE : View.GONE);
            h.imgCheck.setSelected(user.isSelected());
            h.headView.setName(user.getUsername());
            h.tvName.setText(user.getUsername());
            h.tvOrg.setText(user.getOrgname());
            // The not-activated mark shows only for users whose active value equals NOT_ACTIVATET.
            h.tvActive.setVisibility(user.getActive() == UserViewHolder.NOT_ACTIVATET ? View.VISIBLE : View.GONE);
            h.llItem.setOnClickListener(v -> {
                // Multi pickers toggle the user, single pickers take the tap as the pick; the
                // listener is called without a null check, so it must be set before taps.
                if (multi) listener.onCheckUser(user);
                else listener.onClickUser(user);
            });
            return;
        }
        Org item = orgs().get(position);
        OrgViewHolder h = (OrgViewHolder) holder;
        // An org has a lower level if it has child orgs or, in person pickers, users.
        boolean hasLower = (item.getChildren() != null && !item.getChildren().isEmpty())
                || (persons && item.getUsers() != null && !item.getUsers().isEmpty());
        // Org check icons show only in multi-org pickers.
        h.imgCheck.setVisibility(multi && !persons ? View.VISIBLE : View.GONE);
        h.imgCheck.setSelected(item.isSelected());
        h.imgCheck.setOnClickListener(v -> listener.onCheckOrg(item));
        int selected = item.getSelectedChilds();
        // Example: an org with 3 picked below it reads as its name followed by (3); 0 shows the
        // name alone.
        h.tvName.setText(selected > 0 ? item.getOrgname() + "(" + selected + ")" : item.getOrgname());
        h.tvLower.setVisibility(showLowerLevel && hasLower ? View.VISIBLE : View.GONE);
        // The lower-level link and the row itself lead to different listener calls.
        h.tvLower.setOnClickListener(v -> listener.onClickLowerLevel(item));
        h.itemView.setOnClickListener(v -> listener.onClickOrg(item));
    }

    /**
     * Holds the org row's check icon, name and lower-level link.
     */
    private static class OrgViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgCheck;
        final TextView tvName;
        final TextView tvLower;

        OrgViewHolder(View itemView) {
            super(itemView);
            imgCheck = itemView.findViewById(R.id.personselection_org_list_item_check_img);
            tvName = itemView.findViewById(R.id.personselection_org_list_item_tv_name);
            tvLower = itemView.findViewById(R.id.personselection_org_list_item_tv_lower);
        }
    }
}
