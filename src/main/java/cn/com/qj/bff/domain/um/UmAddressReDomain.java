package cn.com.qj.bff.domain.um;

/**
 * 用户地址(返回)
 */
public class UmAddressReDomain extends UmAddressDomain {
}
