package kd.bos.openapi.common.constant;

/**
 * 平台 HTTP 状态码的替身（stand-in）。
 */
public enum HttpStatus {
    BAD_REQUEST(400);

    private final int statusCode;

    HttpStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
