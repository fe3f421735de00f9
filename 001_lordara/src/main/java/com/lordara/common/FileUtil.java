/*
 * Works out a file's type string, preferring content detection over the uploaded name, and builds
 * random names for stored files.
 */
package com.lordara.common;

import cn.hutool.core.io.FileTypeUtil;

import com.lordara.exception.FileVerifyException;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.springframework.web.multipart.MultipartFile;

public class FileUtil {

    public FileUtil() {
    }

    /**
     * FileTypeUtil reads the stream's leading bytes; when it recognises nothing, the text after
     * the last dot of the original name is used, e.g. "a.tar.gz" gives "gz", and a name without a
     * dot is rejected.
     */
    public static String getSuffix(MultipartFile file) throws IOException {
        String type;
        try (InputStream in = file.getInputStream()) {
            type = FileTypeUtil.getType(in);
        }
        if (type == null){
            String originalFilename = file.getOriginalFilename();
            int i = originalFilename.lastIndexOf('.');
            if (i == -1){
                throw new FileVerifyException("文件格式不正确");
            }
            type = originalFilename.substring(i+1);
        }
        return type;
    }

    /**
     * The UUID loses its dashes, giving 32 hex characters before the dot and suffix.
     */
    public static String randomFileName(String suffix){
        return UUID.randomUUID().toString().replace("-","") + "." +suffix;
    }
}
