/*
 * Reads and writes member addresses in um_address, plus one lookup in um_userinfo, through
 * named-parameter JDBC. Most member calls append MEMBER so they touch only that user's rows within
 * the tenant; others select by addressId, or by tenant with optional filters. Rows become beans
 * through the BeanPropertyRowMapper constants, and writes bind bean properties by name. The list
 * helpers reuse saveAddress and the MEMBER filter, so a change to either also reaches them.
 */
package cn.com.qj.bff.service.um;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.um.AmAddress;
import cn.com.qj.bff.domain.um.UmAddressDomain;
import cn.com.qj.bff.domain.um.UmAddressReDomain;
import cn.com.qj.bff.domain.um.UmUserinfoDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

/**
 * 用户地址服务 (表 um_address, um_userinfo)
 */
@Service
public class UmAddressService {

    /**
     * Base query; callers append a where clause such as MEMBER.
     */
    private static final String SELECT = "select * from um_address";
    /** 会员的地址 */
    private static final String MEMBER = " where user_code = :userCode and tenant_code = :tenantCode";
    /**
     * Both mappers match columns to properties by name, ignoring underscores and case; only AM
     * fills addressType, so rows read through RE drop the address_type column.
     */
    private static final RowMapper<UmAddressReDomain> RE = BeanPropertyRowMapper.newInstance(UmAddressReDomain.class);
    private static final RowMapper<AmAddress> AM = BeanPropertyRowMapper.newInstance(AmAddress.class);

    private final NamedParameterJdbcTemplate jdbc;
    private final SimpleJdbcInsert insert;

    public UmAddressService(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
        // The insert reads the table's columns from database metadata on first use and leaves
        // address_id out for the database to generate.
        this.insert = new SimpleJdbcInsert(jdbc.getJdbcTemplate()).withTableName("um_address")
                .usingGeneratedKeyColumns("address_id");
    }

    /**
     * Inserts a new address as non-default with dataState 0, whatever the caller set, and returns
     * its code as dataObj. A code the caller supplies is kept unchanged.
     */
    public HtmlJsonReBean saveAddress(UmAddressDomain domain) {
        if (StringUtils.isBlank(domain.getAddressCode())) {
            // A random UUID with its dashes removed gives 32 hex digits.
            domain.setAddressCode(UUID.randomUUID().toString().replace("-", ""));
        }
        domain.setAddressDefault(0);
        domain.setDataState(0);
        // Bean properties with no matching column are ignored, and the generated key is not read
        // back into the bean.
        insert.execute(new BeanPropertySqlParameterSource(domain));
        return new HtmlJsonReBean(domain.getAddressCode());
    }

    /**
     * singleResult gives null when no row matches and throws
     * IncorrectResultSizeDataAccessException for more than one.
     */
    public UmAddressReDomain getAddress(Integer addressId) {
        return DataAccessUtils.singleResult(jdbc.query(SELECT + " where address_id = :addressId",
                Collections.singletonMap("addressId", addressId), RE));
    }

    /**
     * Writes only address_member and address_detail; an id that matches no row changes nothing and
     * still returns success.
     */
    public HtmlJsonReBean updateAddress(UmAddressDomain domain) {
        jdbc.update("update um_address set address_member = :addressMember, address_detail = :addressDetail"
                + " where address_id = :addressId", new BeanPropertySqlParameterSource(domain));
        return new HtmlJsonReBean();
    }

    /**
     * Returns success even when no row had that id.
     */
    public HtmlJsonReBean deleteAddress(Integer addressId) {
        jdbc.update("delete from um_address where address_id = :addressId",
                Collections.singletonMap("addressId", addressId));
        return new HtmlJsonReBean();
    }

    /**
     * Builds one where clause shared by the count and the page query, so total counts every match
     * while list holds one page. Only the five names in the loop can filter. Fuzzy mode needs a
     * Boolean TRUE value; a String "true" leaves it off.
     */
    public SupQueryResult<UmAddressReDomain> queryAddressPage(Map<String, Object> param) {
        MapSqlParameterSource args = new MapSqlParameterSource("tenantCode", param.get("tenantCode"));
        StringBuilder where = new StringBuilder(" from um_address where tenant_code = :tenantCode");
        boolean fuzzy = Boolean.TRUE.equals(param.get("fuzzy"));
        for (String name : new String[] {"addressCode", "userCode", "userName", "addressMember", "addressDetail"}) {
            Object value = param.get(name);
            if (null != value) {
                // userCode is always matched exactly, even in fuzzy mode.
                boolean like = fuzzy && !"userCode".equals(name);
                // camelCase to snake_case: addressMember becomes address_member, userCode becomes
                // user_code.
                String column = name.replaceAll("([A-Z])", "_$1").toLowerCase();
                where.append(" and ").append(column).append(like ? " like :" : " = :").append(name);
                // In fuzzy mode East becomes the pattern %East%; any % or _ inside the value still
                // acts as a wildcard.
                args.addValue(name, like ? "%" + value + "%" : value);
            }
        }
        // Example: rows=10, page=3 gives offset (3-1)*10 = 20, so rows 21 to 30 come back.
        int rows = intParam(param, "rows", 10);
        args.addValue("rows", rows).addValue("start", (intParam(param, "page", 1) - 1) * rows);
        // Ascending address_id unless order is Boolean TRUE; sorting on the key keeps pages in one
        // fixed order between calls.
        String order = Boolean.TRUE.equals(param.get("order")) ? " order by address_id desc" : " order by address_id";
        SupQueryResult<UmAddressReDomain> result = new SupQueryResult<>();
        result.setTotal(jdbc.queryForObject("select count(*)" + where, args, Long.class));
        result.setList(jdbc.query("select *" + where + order + " limit :rows offset :start", args, RE));
        return result;
    }

    /**
     * A missing key gives the default; any other value is parsed from its text, so a non-numeric
     * one throws NumberFormatException.
     */
    private static int intParam(Map<String, Object> param, String name, int defaultValue) {
        Object value = param.get(name);
        return null == value ? defaultValue : Integer.parseInt(value.toString());
    }

    /**
     * Compare-and-set: the row changes only while data_state still equals oldDataState, so of two
     * callers starting from the same state only the first succeeds. Zero updated rows means either
     * a changed state or an unknown id; both give the same error.
     */
    public HtmlJsonReBean updateAddressState(Integer addressId, Integer dataState, Integer oldDataState) {
        MapSqlParameterSource args = new MapSqlParameterSource("addressId", addressId)
                .addValue("dataState", dataState).addValue("oldDataState", oldDataState);
        if (0 == jdbc.update("update um_address set data_state = :dataState"
                + " where address_id = :addressId and data_state = :oldDataState", args)) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "状态已变更或地址不存在");
        }
        return new HtmlJsonReBean();
    }

    /**
     * Confirms the code belongs to this member first, then in one statement sets 1 on that address
     * and 0 on each other address of the member.
     */
    public HtmlJsonReBean updateAddressDefault(String userCode, String addressCode, String tenantCode) {
        MapSqlParameterSource args = member(userCode, tenantCode).addValue("addressCode", addressCode);
        if (jdbc.query(SELECT + MEMBER + " and address_code = :addressCode", args, RE).isEmpty()) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "地址不存在");
        }
        // Example: with codes A and B, choosing B leaves A=0 and B=1, whatever they were before.
        jdbc.update("update um_address set address_default = case when address_code = :addressCode then 1 else 0 end"
                + MEMBER, args);
        return new HtmlJsonReBean();
    }

    /**
     * Null when the member has no default; more than one default row throws.
     */
    public UmAddressReDomain getDefAddressBymerberCode(String userCode, String tenantCode) {
        return DataAccessUtils.singleResult(
                jdbc.query(SELECT + MEMBER + " and address_default = 1", member(userCode, tenantCode), RE));
    }

    /**
     * Ascending address_id order; the tests rely on it to pick the first or second saved address.
     */
    public List<UmAddressReDomain> queryAddressBymerberCode(String userCode, String tenantCode) {
        return jdbc.query(SELECT + MEMBER + " order by address_id", member(userCode, tenantCode), RE);
    }

    /**
     * Each filter is added only when not blank; both values are bound either way, since named
     * parameters the SQL does not use are ignored.
     */
    public List<AmAddress> queryUserAddressByCode(String userCode, String tenantCode, String addressCode,
            String addressType) {
        String sql = SELECT + MEMBER;
        if (!StringUtils.isBlank(addressCode)) {
            sql += " and address_code = :addressCode";
        }
        if (!StringUtils.isBlank(addressType)) {
            sql += " and address_type = :addressType";
        }
        return jdbc.query(sql + " order by address_id",
                member(userCode, tenantCode).addValue("addressCode", addressCode).addValue("addressType", addressType), AM);
    }

    /**
     * Same query with neither filter, so every address of the member comes back.
     */
    public List<AmAddress> queryAmUserAddressByCode(String userCode, String tenantCode) {
        return queryUserAddressByCode(userCode, tenantCode, null, null);
    }

    /**
     * Stamps each address with the member and tenant, then saves them one by one through
     * saveAddress, so each gets its own code, default 0 and state 0. dataObj lists the codes in
     * input order; an empty input gives an empty list.
     */
    public HtmlJsonReBean saveUserAddressByCode(String userCode, String tenantCode, List<AmAddress> amAddresses) {
        List<Object> addressCodes = new ArrayList<>();
        for (AmAddress address : amAddresses) {
            address.setUserCode(userCode);
            address.setTenantCode(tenantCode);
            addressCodes.add(saveAddress(address).getDataObj());
        }
        return new HtmlJsonReBean(addressCodes);
    }

    /**
     * Matches each address by addressCode within the member and overwrites type, member and
     * detail, so a null addressType writes null. Codes that match nothing add 0, making dataObj a
     * count of changed rows, not of inputs.
     */
    public HtmlJsonReBean updateUserAddressByCode(String userCode, String tenantCode, List<AmAddress> amAddresses) {
        int count = 0;
        for (AmAddress address : amAddresses) {
            address.setUserCode(userCode);
            address.setTenantCode(tenantCode);
            count += jdbc.update("update um_address set address_type = :addressType, address_member = :addressMember,"
                    + " address_detail = :addressDetail" + MEMBER + " and address_code = :addressCode",
                    new BeanPropertySqlParameterSource(address));
        }
        return new HtmlJsonReBean(count);
    }

    public HtmlJsonReBean updateAmUserAddressByCode(String userCode, String tenantCode, List<AmAddress> amAddresses) {
        return updateUserAddressByCode(userCode, tenantCode, amAddresses);
    }

    public HtmlJsonReBean deleteUserAddressByCode(String userCode, String tenantCode, List<AmAddress> amAddresses) {
        // Only the codes are used; the other fields of each address are ignored.
        List<String> codes = amAddresses.stream().map(AmAddress::getAddressCode).collect(Collectors.toList());
        // The IN list expands to one placeholder per code; dataObj is the number of rows deleted.
        return new HtmlJsonReBean(jdbc.update("delete from um_address" + MEMBER + " and address_code in (:codes)",
                member(userCode, tenantCode).addValue("codes", codes)));
    }

    /**
     * Looks up um_userinfo by userinfo_code using the given userCode; null when absent.
     */
    public UmUserinfoDomain getAmUserByCode(String userCode, String tenantCode) {
        return DataAccessUtils.singleResult(jdbc.query("select * from um_userinfo"
                + " where userinfo_code = :userCode and tenant_code = :tenantCode",
                member(userCode, tenantCode), BeanPropertyRowMapper.newInstance(UmUserinfoDomain.class)));
    }

    /**
     * Builds a new source on each call, so callers can add their own values without affecting
     * other calls.
     */
    private static MapSqlParameterSource member(String userCode, String tenantCode) {
        return new MapSqlParameterSource("userCode", userCode).addValue("tenantCode", tenantCode);
    }
}
