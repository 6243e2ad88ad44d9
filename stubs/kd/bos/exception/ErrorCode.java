package kd.bos.exception;

/**
 * 平台错误码的替身（stand-in）。
 */
public class ErrorCode {

    private final String message;

    /**
     * The code is dropped here, while the platform ErrorCode keeps it.
     */
    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
