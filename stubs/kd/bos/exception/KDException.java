package kd.bos.exception;

/**
 * 平台业务异常的替身（stand-in）。
 */
public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
    }
}
