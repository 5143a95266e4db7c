/*
 * Result envelope for service calls: a success that may carry data, or a failure with an error
 * code and a message. Only the two-argument constructor sets success to false.
 */
package cn.com.qj.bff.core.bean;

/**
 * 接口返回结果
 */
public class HtmlJsonReBean {

    /**
     * Error code that the address service passes with every failure it builds.
     */
    public static final String ERRORCODE = "error";

    private boolean success = true;
    private String errorCode;
    private String msg;
    private Object dataObj;

    public HtmlJsonReBean() {
    }

    public HtmlJsonReBean(Object dataObj) {
        this.dataObj = dataObj;
    }

    public HtmlJsonReBean(String errorCode, String msg) {
        this.success = false;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public Object getDataObj() {
        return dataObj;
    }
}
