/*
 * Address that also carries the address_type column, used by the service's typed list queries and
 * updates.
 */
package cn.com.qj.bff.domain.um;

/**
 * 用户地址(AM), 带地址类型
 */
public class AmAddress extends UmAddressDomain {

    private String addressType;

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }
}
