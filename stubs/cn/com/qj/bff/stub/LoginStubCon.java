package cn.com.qj.bff.stub;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.springmvc.SpringmvcController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Stand-in for the sign-in service (not rebuilt): no password, puts the given UserSession into the session.
 */
@Controller
@RequestMapping("/web/stub")
public class LoginStubCon {

    @RequestMapping("login.json")
    @ResponseBody
    public UserSession login(HttpServletRequest request, UserSession userSession) {
        request.getSession().setAttribute(SpringmvcController.USER_SESSION, userSession);
        return userSession;
    }
}
