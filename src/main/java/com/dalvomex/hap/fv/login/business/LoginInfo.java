/*
 * Gson-mapped sign-in result. LoginActivity receives it through LoginInterface, AppData saves it
 * to preferences as JSON and reads it back, and the mine screens read the nested objects. There
 * are no setters, so every value comes from deserialization.
 */
package com.dalvomex.hap.fv.login.business;

import java.util.List;

/**
 * What the server answers on sign-in: the session token, the user's tenant, person, account and
 * organisation, and the menus the account may use.
 */
public class LoginInfo {
    private String st;
    /**
     * Boxed Integer and Long fields stay null when the response omits them.
     */
    private Integer currentStatus;
    /**
     * Each FunctionMenu can hold its own children, so the menus form a tree.
     */
    private List<FunctionMenu> menuList;
    private TenantVO tenantVO;
    private CuVO cuvo;
    private UserVO userVO;
    private OrgVO orgVO;

    public String getSt() {
        return st;
    }

    public Integer getCurrentStatus() {
        return currentStatus;
    }

    public List<FunctionMenu> getMenuList() {
        return menuList;
    }

    public TenantVO getTenantVO() {
        return tenantVO;
    }

    public CuVO getCuvo() {
        return cuvo;
    }

    public UserVO getUserVO() {
        return userVO;
    }

    public OrgVO getOrgVO() {
        return orgVO;
    }

    /**
     * The nested types are static, so Gson can build them without an enclosing LoginInfo instance.
     */
    public static class TenantVO {
        private Long tenantid;
        private String tenantname;

        public Long getTenantid() {
            return tenantid;
        }

        public String getTenantname() {
            return tenantname;
        }
    }

    public static class CuVO {
        private String nick;

        public String getNick() {
            return nick;
        }
    }

    public static class UserVO {
        private Long userid;
        private String username;
        private String usercode;
        private String password;

        public Long getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getUsercode() {
            return usercode;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class OrgVO {
        private String orgname;

        public String getOrgname() {
            return orgname;
        }
    }
}
