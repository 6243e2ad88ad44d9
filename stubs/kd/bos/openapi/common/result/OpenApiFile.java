package kd.bos.openapi.common.result;

/**
 * 平台 API 文件结果的替身（stand-in）。
 */
public class OpenApiFile {

    private final String fileName;

    private final String contentType;

    private final byte[] data;

    public OpenApiFile(String fileName, String contentType, boolean attachment, byte[] data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }
}
