package kd.bos.openapi.service.context;

/**
 * 平台 OpenAPI 上下文的替身（stand-in），存当前请求的状态码。
 */
public class ServiceApiContext {

    private static final ThreadLocal<ServiceApiContext> RESPONSE = ThreadLocal.withInitial(ServiceApiContext::new);

    private int httpStatus;

    public static ServiceApiContext getResponse() {
        return RESPONSE.get();
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }
}
