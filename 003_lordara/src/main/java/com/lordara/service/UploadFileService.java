package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.UploadFile;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface UploadFileService extends IService<UploadFile> {

}
