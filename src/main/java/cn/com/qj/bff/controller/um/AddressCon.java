/*
 * Serves a logged-in member's own addresses under /web/um/address, and every handler reads the
 * member from the session through getUserSession before calling UmAddressService. Create and
 * update handlers overwrite userCode, userName and tenantCode on the bound UmAddressDomain with
 * session values, so those fields never come from the client. Handlers that act on one address by
 * id first load the stored record and compare its userCode with the session's user code before
 * reading, changing or deleting it. The AM and address-list handlers take a JSON array in
 * amAddressesStr, bind it to AmAddress objects and pass it to the service with the session user
 * code and tenant code.
 */
package cn.com.qj.bff.controller.um;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.um.AmAddress;
import cn.com.qj.bff.domain.um.UmAddressDomain;
import cn.com.qj.bff.domain.um.UmAddressReDomain;
import cn.com.qj.bff.domain.um.UmUserinfoDomain;
import cn.com.qj.bff.service.um.UmAddressService;
import cn.com.qj.bff.springmvc.SpringmvcController;
import cn.com.qj.bff.util.Aes;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/web/um/address", name = "用户地址信息")
public class AddressCon extends SpringmvcController {

    /**
     * Prefix for log tags; each handler appends its own suffix, giving tags such as
     * um.address.con.saveAddress.
     */
    private static String CODE = "um.address.con";
    
    @Autowired
    private UmAddressService umAddressService;

    /**
     * Overrides the base controller's context hook with the fixed value address.
     */
    @Override
    protected String getContext() {
        return "address";
    }

    /**
     * 增加用户地址信息
     * @param request
     * @param umAddressDomain
     * @return
     */
    @RequestMapping(value = "saveAddress.json", name = "增加用户地址信息")
    @ResponseBody
    public HtmlJsonReBean saveAddress(HttpServletRequest request, UmAddressDomain umAddressDomain) {

        // A missing domain and a missing session both answer with ERRORCODE and the text null, so
        // a caller cannot tell the two failures apart from the response.
        if (null == umAddressDomain) {
            logger.error(CODE + ".saveAddress", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".saveAddress", "UserSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Session values replace whatever the client submitted, so the new address always belongs
        // to the logged-in member in the request's tenant; userName is taken from
        // getMerberCompname.
        umAddressDomain.setUserCode(userSession.getUserPcode());
        umAddressDomain.setUserName(userSession.getMerberCompname());
        umAddressDomain.setTenantCode(getTenantCode(request));
        return umAddressService.saveAddress(umAddressDomain);
    }

    /**
     * 获取用户地址信息信息
     * @param request
     * @param addressId
     * @return
     */
    @RequestMapping(value = "getAddress.json", name = "获取用户地址信息信息")
    @ResponseBody
    public UmAddressReDomain getAddress(HttpServletRequest request,
            Integer addressId) {
        // Failures in this handler return null rather than an error bean.
        if (StringUtils.isBlank(addressId)) {
            logger.error(CODE + ".getAddress", "param is null");
            return null;
        }
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".getAddress", "UserSession is null");
            return null;
        }
        UmAddressReDomain umAddressReDomain = umAddressService.getAddress(addressId);
        if(null == umAddressReDomain){
            return null;
        }
        // Only the owner may read the record: a stored userCode that differs from the session user
        // code is answered with null, the same as an unknown id.
        if(!umAddressReDomain.getUserCode().equals(userSession.getUserPcode())){
            return null;
        }
        return umAddressReDomain;
    }

    /**
     * 更新用户地址信息
     * @param request
     * @param domain
     * @return
     */
    @RequestMapping(value = "updateAddress.json", name = "更新用户地址信息")
    @ResponseBody
    public HtmlJsonReBean updateAddress(HttpServletRequest request,
            UmAddressDomain domain) {
        if (null == domain) {
            logger.error(CODE + ".updateAddress", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".updateAddress", "UserSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }

        // 判断是否是当前用户地址
        UmAddressReDomain umAddressReDomain = umAddressService.getAddress(domain.getAddressId());
        // Ownership is judged from the stored record, not from the submitted domain, because the
        // submitted userCode is overwritten below anyway; an unknown id and a foreign address give
        // the same generic error.
        if(null == umAddressReDomain || !umAddressReDomain.getUserCode().equals(userSession.getUserPcode())){
            logger.error(CODE + ".updateAddress", "UserSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        
        // The owner fields are set only after the ownership check has passed, so an update cannot
        // move an address to another user or tenant.
        domain.setUserCode(userSession.getUserPcode());
        domain.setUserName(userSession.getMerberCompname());
        domain.setTenantCode(getTenantCode(request));
        return umAddressService.updateAddress(domain);
    }

    /**
     * 删除用户地址信息
     * @param request
     * @param addressId
     * @return
     */
    @RequestMapping(value = "deleteAddress.json", name = "删除用户地址信息")
    @ResponseBody
    public HtmlJsonReBean deleteAddress(HttpServletRequest request,
            Integer addressId) {
        if (StringUtils.isBlank(addressId)) {
            logger.error(CODE + ".deleteAddress", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        // In this handler a missing session and an unknown id return null, while an address owned
        // by someone else returns ERRORCODE with its own message.
        if (null == userSession) {
            logger.error(CODE + ".deleteAddress", "UserSession is null");
            return null;
        }
        
        UmAddressReDomain addr = umAddressService.getAddress(addressId);
        if(null == addr){
            return null;
        }
        if(!addr.getUserCode().equals(userSession.getUserPcode())){
            logger.error(CODE + ".deleteAddress", "getUserCode is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"异常操作");
        }
        return umAddressService.deleteAddress(addressId);
    }

    /**
     * 查询用户地址信息分页列表
     * @param request
     * @return
     */
    @RequestMapping(value = "queryAddressPage.json", name = "查询用户地址信息分页列表")
    @ResponseBody
    public SupQueryResult<UmAddressReDomain> queryAddressPage(
            HttpServletRequest request) {

        // Request parameters become the query map, and the filters below are added only when that
        // map is non-null.
        Map<String, Object> param = assemMapParam(request);
        // 只查询当前用户地址
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            return null;
        }
        if (null != param) {
            // Forcing userCode to the session user limits paging to that user's addresses,
            // whatever userCode the request carried; order and fuzzy are both set to true for the
            // service query.
            param.put("userCode", userSession.getUserPcode());
            param.put("order", true);
            param.put("fuzzy", true);
        }
        return umAddressService.queryAddressPage(param);
    }

    /**
     * 更新用户地址信息状态
     * @param addressId
     * @param dataState
     * @param oldDataState
     * @return
     */
    @RequestMapping(value = "updateAddressState.json", name = "更新用户地址信息状态")
    @ResponseBody
    public HtmlJsonReBean updateAddressState(HttpServletRequest request, String addressId,
            Integer dataState, Integer oldDataState) {

        // addressId arrives as a String and is parsed with Integer.valueOf for both the lookup and
        // the update, so a non-numeric value throws NumberFormatException.
        if (StringUtils.isBlank(addressId)) {
            logger.error(CODE + ".updateAddressState", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // 判断是否是当前用户地址
        UserSession userSession = getUserSession(request);
        // Without a session the lookup is skipped and addr stays null, so the single check below
        // rejects a missing session, an unknown id and a foreign address alike; the short-circuit
        // also keeps userSession from being dereferenced when it is null.
        UmAddressReDomain addr = null == userSession ? null : umAddressService.getAddress(Integer.valueOf(addressId));
        if (null == addr || !addr.getUserCode().equals(userSession.getUserPcode())) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // dataState and oldDataState go to the service as received, without null checks here.
        return umAddressService.updateAddressState(Integer.valueOf(addressId), dataState,
                oldDataState);
    }

    @RequestMapping(value = "updateAddressDefault.json", name = "更新用户默认地址")
    @ResponseBody
    public HtmlJsonReBean updateAddressDefault(HttpServletRequest request,
            String addressCode) {
        if (StringUtils.isBlank(addressCode)) {
            logger.error(CODE + ".updateAddressDefault", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".updateAddressDefault", "UserSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // The default is chosen by addressCode rather than addressId, and no ownership lookup
        // happens in this handler; the session user code and tenant code are passed along with it.
        return umAddressService.updateAddressDefault(userSession.getUserPcode(),
                addressCode, getTenantCode(request));
    }

    /**
     * 获取用户默认地址信息
     * @param request
     * @return
     */
    @RequestMapping(value = "getDefAddress.json", name = "获取用户默认地址信息")
    @ResponseBody
    public UmAddressReDomain getDefAddress(HttpServletRequest request) {
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".getDefAddress", "UserSession is null");
            return null;
        }
        // The default address is looked up by the session user code and tenant code, so no client
        // parameter is involved.
        return umAddressService.getDefAddressBymerberCode(userSession.getUserPcode(),
                getTenantCode(request));
    }

    @RequestMapping(value = "queryAddressBymerberCode.json", name = "获取用户地址列表")
    @ResponseBody
    public List<UmAddressReDomain> queryAddressBymerberCode(
            HttpServletRequest request) {
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".queryAddressBymerberCode", "UserSession is null");
            return null;
        }
        // Returns the full address list of the session user in the request's tenant, unencrypted.
        return umAddressService.queryAddressBymerberCode(userSession.getUserPcode(),
                getTenantCode(request));
    }


    /**
     * Encrypted variant of queryAddressBymerberCode: the same list is returned as ciphertext
     * inside an HtmlJsonReBean.
     */
    @RequestMapping(value = "queryAddressBymerberCodeNew.json", name = "获取用户地址列表加密")
    @ResponseBody
    public HtmlJsonReBean queryAddressBymerberCodeNew(
            HttpServletRequest request) {
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".queryAddressBymerberCode", "UserSession is null");
            return new HtmlJsonReBean();
        }
        List<UmAddressReDomain> umAddressReDomains =  umAddressService.queryAddressBymerberCode(userSession.getUserPcode(),
                getTenantCode(request));
        // A missing session, an empty list and an encryption failure all return a default
        // HtmlJsonReBean built with no arguments.
        if(CollectionUtils.isEmpty(umAddressReDomains)){
            return new HtmlJsonReBean();
        }
        try {
           // The list is serialized to JSON, its default-charset bytes are passed to
           // Aes.encryptCBC with the literal key bytes and Aes.AES_IV, and the result is wrapped
           // as a String built with the default charset.
           byte[] bt =  Aes.encryptCBC(JsonUtil.buildNonDefaultBinder().toJson(umAddressReDomains).getBytes(),"YOUR_AES_KEY_16B".getBytes(),Aes.AES_IV.getBytes());
            return new HtmlJsonReBean(new String(bt));
        }catch (Exception e){
            // Any exception from serialization or encryption is logged, and the caller gets the
            // default bean.
            logger.error(CODE + ".queryAddressBymerberCodeNew", e);
            return new HtmlJsonReBean();
        }
    }

    @RequestMapping(value = "queryAddressForUser.json", name = "获取用户地址列表")
    @ResponseBody
    public List<UmAddressReDomain> queryAddressForUser(HttpServletRequest request,
                                                           String userinfoCode) {
        // 只能查询当前用户地址
        UserSession userSession = getUserSession(request);
        // userinfoCode must equal the session user code, so this parameter cannot read another
        // user's list; for example, a session user U1 asking for U2 gets null.
        if (StringUtils.isBlank(userinfoCode) || null == userSession
                || !userinfoCode.equals(userSession.getUserPcode())) {
            return null;
        }
        return umAddressService.queryAddressBymerberCode(userinfoCode,
                getTenantCode(request));
    }

    /**
     * Behaves like saveAddress, with owner fields set from the session; its null-input log entry
     * carries the saveAddress tag.
     */
    @RequestMapping(value = "saveAddressForUser.json", name = "增加用户地址信息")
    @ResponseBody
    public HtmlJsonReBean saveAddressForUser(HttpServletRequest request,
                                             UmAddressDomain umAddressDomain) {
        
        if (null == umAddressDomain) {
            logger.error(CODE + ".saveAddress", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // 获取会话 用户信息
        UserSession userSession = getUserSession(request);
        if (null == userSession) {
            logger.error(CODE + ".saveAddressForUser", "UserSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        umAddressDomain.setUserCode(userSession.getUserPcode());
        umAddressDomain.setUserName(userSession.getMerberCompname());
        umAddressDomain.setTenantCode(getTenantCode(request));
        return umAddressService.saveAddress(umAddressDomain);
    }


    @RequestMapping(value = "queryAmUserAddressByCode.json", name = "获取用户地址列表(AM)")
    @ResponseBody
    public List<AmAddress> queryAmUserAddressByCode(HttpServletRequest request) {
        // The session user code is read inline and passed with the tenant code; results come back
        // as AmAddress items rather than UmAddressReDomain.
        return umAddressService.queryAmUserAddressByCode(getUserSession(request).getUserPcode(),getTenantCode(request));
    }

    @RequestMapping(value = "updateAmUserAddressByCode.json", name = "更新用户地址列表(AM)")
    @ResponseBody
    public HtmlJsonReBean updateAmUserAddressByCode(HttpServletRequest request,String amAddressesStr) {
        // amAddressesStr is a JSON array bound to AmAddress objects; an empty result ends with
        // ERRORCODE before the service is called.
        List<AmAddress> amAddresses  = JsonUtil.buildNonDefaultBinder().getJsonToList(amAddressesStr, AmAddress.class);
        if(ListUtil.isEmpty(amAddresses)){
            logger.error(CODE + ".saveAddressForUser", "UserSession is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "测试错误");
        }
        // The whole parsed list goes to the service together with the session user code and tenant
        // code.
        return umAddressService.updateAmUserAddressByCode(getUserSession(request).getUserPcode(),getTenantCode(request),amAddresses);
    }

    @RequestMapping(value = "getAmUserByCode.json", name = "获取会员信息(AM)")
    @ResponseBody
    public UmUserinfoDomain getAmUserByCode(HttpServletRequest request) {
        // Returns member information as a UmUserinfoDomain for the session user in the request's
        // tenant.
        return umAddressService.getAmUserByCode(getUserSession(request).getUserPcode(),getTenantCode(request));
    }

    @RequestMapping(value = "queryUserAddressByCode.json", name = "获取用户地址列表(address)")
    @ResponseBody
    public List<AmAddress> queryUserAddressByCode(HttpServletRequest request,String addressCode,String addressType) {
        // addressCode and addressType are passed to the service as received, next to the session
        // user code and tenant code.
        return umAddressService.queryUserAddressByCode(getUserSession(request).getUserPcode(),getTenantCode(request),addressCode,addressType);
    }

    @RequestMapping(value = "updateUserAddressByCode.json", name = "更新用户地址列表(address)")
    @ResponseBody
    public HtmlJsonReBean updateUserAddressByCode(HttpServletRequest request,String amAddressesStr) {
        // Same parsing rule as the AM update: an empty list is rejected with a format error before
        // the service is called.
        List<AmAddress> amAddresses  = JsonUtil.buildNonDefaultBinder().getJsonToList(amAddressesStr, AmAddress.class);
        if(ListUtil.isEmpty(amAddresses)){
            logger.error(CODE + ".amAddresses", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "格式错误");
        }
        return umAddressService.updateUserAddressByCode(getUserSession(request).getUserPcode(),getTenantCode(request),amAddresses);
    }

    @RequestMapping(value = "deleteUserAddressByCode.json", name = "生产地址列表(address)")
    @ResponseBody
    public HtmlJsonReBean deleteUserAddressByCode(HttpServletRequest request,String amAddressesStr) {
        // The delete call receives the parsed address list and scopes it with the session user
        // code and tenant code.
        List<AmAddress> amAddresses  = JsonUtil.buildNonDefaultBinder().getJsonToList(amAddressesStr, AmAddress.class);
        if(ListUtil.isEmpty(amAddresses)){
            logger.error(CODE + ".amAddresses", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "格式错误");
        }
        return umAddressService.deleteUserAddressByCode(getUserSession(request).getUserPcode(),getTenantCode(request),amAddresses);
    }

    @RequestMapping(value = "saveUserAddressByCode.json", name = "新增地址列表(address)")
    @ResponseBody
    public HtmlJsonReBean saveUserAddressByCode(HttpServletRequest request,String amAddressesStr) {
        // New addresses are parsed from the same JSON array format; an empty list is rejected
        // before the service saves anything.
        List<AmAddress> amAddresses  = JsonUtil.buildNonDefaultBinder().getJsonToList(amAddressesStr, AmAddress.class);
        if(ListUtil.isEmpty(amAddresses)){
            logger.error(CODE + ".amAddresses", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "格式错误");
        }
        return umAddressService.saveUserAddressByCode(getUserSession(request).getUserPcode(),getTenantCode(request),amAddresses);
    }
}
