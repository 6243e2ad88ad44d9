package kd.bos.fileservice;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 平台附件文件服务的替身（stand-in），读 fileservice.dir 下的文件。
 */
public class AttachmentFileService {

    public static byte[] read(String path) throws IOException {
        return Files.readAllBytes(Paths.get(System.getProperty("fileservice.dir", "."), path));
    }
}
