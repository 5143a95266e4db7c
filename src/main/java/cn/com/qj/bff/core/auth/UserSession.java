/*
 * Serializable record of the signed-in user, stored in the HTTP session under
 * SpringmvcController.USER_SESSION and read back by getUserSession; the tests fill in only the
 * user code.
 */
package cn.com.qj.bff.core.auth;

import java.io.Serializable;

/**
 * 会话中的登录用户
 */
public class UserSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userPcode;
    private String merberCompname;

    public String getUserPcode() {
        return userPcode;
    }

    public void setUserPcode(String userPcode) {
        this.userPcode = userPcode;
    }

    public String getMerberCompname() {
        return merberCompname;
    }

    public void setMerberCompname(String merberCompname) {
        this.merberCompname = merberCompname;
    }
}
