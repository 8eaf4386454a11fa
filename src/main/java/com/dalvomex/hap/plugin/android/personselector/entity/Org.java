package com.dalvomex.hap.plugin.android.personselector.entity;

import java.util.List;

/**
 * A node of the org tree as the server sends it, with the picker's selection state; goes back to
 * the page as JSON when picked.
 */
public class Org {
    private long orgid;
    private String orgname;
    private boolean root;
    private List<Org> children;
    private List<User> users;
    private Boolean selectAll;
    private boolean selected;
    private int selectedChilds;

    public long getOrgid() {
        return orgid;
    }

    public String getOrgname() {
        return orgname;
    }

    public boolean isRoot() {
        return root;
    }

    public List<Org> getChildren() {
        return children;
    }

    public void setChildren(List<Org> children) {
        this.children = children;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setSelectAll(Boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedChilds() {
        return selectedChilds;
    }

    /** Counts, for this org and every org below it, the selected orgs and users beneath it. */
    public int computeSlectedChilds() {
        selectedChilds = 0;
        if (children != null) {
            for (Org child : children) {
                selectedChilds += child.computeSlectedChilds() + (child.selected ? 1 : 0);
            }
        }
        if (users != null) {
            for (User user : users) {
                if (user.isSelected()) selectedChilds++;
            }
        }
        return selectedChilds;
    }
}
