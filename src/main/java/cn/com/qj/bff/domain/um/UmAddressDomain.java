/*
 * Bean mirroring one um_address row. The service's BeanPropertyRowMapper fills it by matching
 * snake_case columns to these properties, and BeanPropertySqlParameterSource reads the same
 * properties as :named SQL parameters, so renaming a property breaks both directions.
 */
package cn.com.qj.bff.domain.um;

/**
 * 用户地址
 */
public class UmAddressDomain {

    /**
     * Generated by the database on insert; saveAddress does not read the key back, so a newly
     * saved bean keeps whatever id it had.
     */
    private Integer addressId;
    /**
     * Set by saveAddress to 32 hex digits when blank.
     */
    private String addressCode;
    private String userCode;
    private String userName;
    private String tenantCode;
    private String addressMember;
    private String addressDetail;
    /**
     * 1 marks the member's default address and 0 any other; saveAddress always writes 0, and
     * updateAddressDefault writes 1 on the chosen code and 0 on the rest.
     */
    private Integer addressDefault;
    /**
     * Starts at 0 on save; updateAddressState changes it only while it still equals the expected
     * old value.
     */
    private Integer dataState;

    public Integer getAddressId() {
        return addressId;
    }

    public void setAddressId(Integer addressId) {
        this.addressId = addressId;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getAddressMember() {
        return addressMember;
    }

    public void setAddressMember(String addressMember) {
        this.addressMember = addressMember;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public Integer getAddressDefault() {
        return addressDefault;
    }

    public void setAddressDefault(Integer addressDefault) {
        this.addressDefault = addressDefault;
    }

    public Integer getDataState() {
        return dataState;
    }

    public void setDataState(Integer dataState) {
        this.dataState = dataState;
    }
}
