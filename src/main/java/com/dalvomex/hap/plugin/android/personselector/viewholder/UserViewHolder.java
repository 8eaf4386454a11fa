/*
 * Holds the views of one row in the person selection list so an adapter can fill them without
 * looking each one up again. The constructor resolves every view by its id once, when the row is
 * created. If the row layout lacks one of these ids, that field stays null.
 */
package com.dalvomex.hap.plugin.android.personselector.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvomex.hap.plugin.android.personselector.R;
import com.dalvomex.hap.plugin.android.personselector.custom.HeadView;

public class UserViewHolder extends RecyclerView.ViewHolder{
    public HeadView headView;
    public ImageView imgCheck;
    public TextView tvName;
    public TextView tvOrg;
    public TextView tvActive;
    public LinearLayout llItem;

    /**
     * Plain int markers, 1 and 0. Nothing in this class reads them; callers compare against them.
     */
    public static final int ACTIVATET = 1;
    public static final int NOT_ACTIVATET = 0;

    /**
     * itemView must be the inflated row layout that contains all six ids.
     */
    public UserViewHolder(View itemView) {
        super(itemView);

        imgCheck = itemView.findViewById(
                R.id.personselection_activity_normal_selection_list_item_check_img);
        headView = itemView.findViewById(
                R.id.personselection_activity_normal_selection_list_item_headview);
        tvName = itemView.findViewById(
                R.id.personselection_activity_normal_selection_list_item_tv_name);
        tvOrg = itemView.findViewById(
                R.id.personselection_activity_normal_selection_list_item_tv_org);
        llItem = itemView.findViewById(
                R.id.personselection_activity_normal_selection_list_item_ll_item);
        tvActive = itemView.findViewById(
                R.id.personselection_activity_normal_selection_list_item_tv_is_active);
    }
}
