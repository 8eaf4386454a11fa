package com.dalvomex.hap.fv.login.business;

import java.util.List;

/**
 * A menu of the signed-in account: its code, name, info (a report's URL for statistics menus)
 * and sub-menus.
 */
public class FunctionMenu {
    private String uniquecode;
    private String menuname;
    private String menuinfo;
    private List<FunctionMenu> children;

    public String getUniquecode() {
        return uniquecode;
    }

    public String getMenuname() {
        return menuname;
    }

    public String getMenuinfo() {
        return menuinfo;
    }

    public List<FunctionMenu> getChildren() {
        return children;
    }
}
