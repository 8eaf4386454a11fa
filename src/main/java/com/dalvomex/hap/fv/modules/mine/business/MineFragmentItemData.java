package com.dalvomex.hap.fv.modules.mine.business;

import java.util.Map;

/**
 * A row of the "mine" page: icon, name and what it opens (an activity with an optional url, or
 * a Weex page when extra holds one).
 */
public class MineFragmentItemData {
    private int itemImgID;
    private String itemName;
    private Class<?> targetActivityClass;
    private String url;
    private Map<String, String> extra;

    public int getItemImgID() {
        return itemImgID;
    }

    public void setItemImgID(int itemImgID) {
        this.itemImgID = itemImgID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Class<?> getTargetActivityClass() {
        return targetActivityClass;
    }

    public void setTargetActivityClass(Class<?> targetActivityClass) {
        this.targetActivityClass = targetActivityClass;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
