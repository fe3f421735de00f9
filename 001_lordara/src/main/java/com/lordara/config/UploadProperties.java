/*
 * Binds the upload.* settings that FileVerifyImpl falls back to when a @FileVerify value is left
 * at its default.
 */
package com.lordara.config;

import com.lordara.verify.FileVerify;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "upload")
@Data
public class UploadProperties {


    /**
     * 上传文件存放的母目录
     */
    private String localPath = "";

    /**
     * 返回的文件路径前缀
     */
    private String returnPrefix = "";

    /**
     * 与@FileVerify的name对应
     */
    private Map<String, List<String>> fileType;

    /**
     * 单个文件大小限制
     */
    private int oneSize = 0;

    /**
     * 文件总大小限制
     */
    private int totalSize = 0;

    /**
     * 文件数
     */
    private int number = 1;

    /**
     * Unit scales only the oneSize and totalSize set here; sizes set on the annotation use the
     * annotation's own unit.
     */
    private FileVerify.Unit unit = FileVerify.Unit.M;

}
