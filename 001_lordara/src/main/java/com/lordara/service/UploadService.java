package com.lordara.service;

import com.lordara.common.Result;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 上传文件
 */
public interface UploadService {

    /**
     * 上传单个文件
     * @param file 文件
     * @return 操作结果
     */
    Result saveFile(MultipartFile file) throws IOException;

    /**
     * 上传多个文件
     * @param files 文件数组
     * @return 操作结果列表
     */
    List<Result> saveFiles(MultipartFile[] files) throws IOException;

}
