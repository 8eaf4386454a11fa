/*
 * Holds one person from the org tree; only the selection flag can change after it is read.
 */
package com.dalvomex.hap.plugin.android.personselector.entity;

/**
 * A person of the org tree: active is UserViewHolder.ACTIVATET or NOT_ACTIVATET.
 */
public class User {
    private long userid;
    private String username;
    private String orgname;
    /**
     * The selector fragment compares this with UserViewHolder.NOT_ACTIVATET to decide whether the
     * user may be picked.
     */
    private int active;
    /**
     * Toggled by the fragment's check handler and counted by Org.computeSlectedChilds.
     */
    private boolean selected;

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getOrgname() {
        return orgname;
    }

    public int getActive() {
        return active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
