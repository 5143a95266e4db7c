/*
 * Base for controllers: gives subclasses the signed-in UserSession from the HTTP session, the
 * tenant code from the tenantCode property, and the request parameters as a map that always
 * carries tenantCode.
 */
package cn.com.qj.bff.springmvc;

import cn.com.qj.bff.core.auth.UserSession;

import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * 控制器基类: 会话用户、租户、请求参数
 */
public abstract class SpringmvcController {

    /** 会话中 UserSession 的键 */
    public static final String USER_SESSION = "userSession";

    /**
     * getClass() names the logger after the concrete subclass.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Resolved at startup; a tenantCode property that cannot be resolved stops the context from
     * starting.
     */
    @Value("${tenantCode}")
    private String tenantCode;

    protected abstract String getContext();

    protected UserSession getUserSession(HttpServletRequest request) {
        // getSession(false) creates no session for anonymous requests; a null result means nobody
        // is signed in.
        HttpSession session = request.getSession(false);
        return null == session ? null : (UserSession) session.getAttribute(USER_SESSION);
    }

    protected String getTenantCode(HttpServletRequest request) {
        return tenantCode;
    }

    /**
     * Keeps only the first value of each parameter and drops blank ones.
     */
    protected Map<String, Object> assemMapParam(HttpServletRequest request) {
        Map<String, Object> param = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> {
            if (!StringUtils.isBlank(values[0])) {
                param.put(name, values[0]);
            }
        });
        // Put last, so a tenantCode sent by the client is overwritten by the configured one.
        param.put("tenantCode", getTenantCode(request));
        return param;
    }
}
