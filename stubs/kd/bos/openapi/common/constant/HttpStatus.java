package kd.bos.openapi.common.constant;

/**
 * 平台 HTTP 状态码的替身（stand-in），只有所用的一个。
 */
public enum HttpStatus {
    BAD_REQUEST;

    public int getStatusCode() {
        return 400;
    }
}
