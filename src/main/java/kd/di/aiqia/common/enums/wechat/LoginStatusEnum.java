/*
 * Login-flow failures, each with a four-digit string code from 1000 to 1007 and a Chinese
 * description; ControllersTest expects these codes in the errorCode field of API answers, such as
 * 1003 for an unknown uuid.
 */
package kd.di.aiqia.common.enums.wechat;

/**
 * 企业微信登录相关的状态码
 */
public enum LoginStatusEnum {
    FAILD("1000", "操作失败"),
    WECHAT_CODE_EMPTY("1001", "企业微信登录code为空"),
    PHONE_NOT_MATCH("1002", "手机号未匹配到租户"),
    ILLEGAL("1003", "非法请求"),
    TOKEN_EXPIRED("1004", "token已过期"),
    WECHAT_SIGNATURE_FAILED("1005", "企业微信签名失败"),
    LOG_OUT_FAILD("1006", "退出失败"),
    UNREGISTER_FAILD("1007", "注销失败");

    private final String code;

    private final String description;

    LoginStatusEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
