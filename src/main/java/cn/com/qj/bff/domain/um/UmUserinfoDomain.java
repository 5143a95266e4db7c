/*
 * Member record that getAmUserByCode reads from um_userinfo, mapping the userinfo_code and
 * userinfo_name columns onto these two properties.
 */
package cn.com.qj.bff.domain.um;

/**
 * 会员信息
 */
public class UmUserinfoDomain {

    private String userinfoCode;
    private String userinfoName;

    public String getUserinfoCode() {
        return userinfoCode;
    }

    public void setUserinfoCode(String userinfoCode) {
        this.userinfoCode = userinfoCode;
    }

    public String getUserinfoName() {
        return userinfoName;
    }

    public void setUserinfoName(String userinfoName) {
        this.userinfoName = userinfoName;
    }
}
