/*
 * Exposes the generic MyBatis-Plus CRUD methods of ServiceImpl for upload file records as the
 * UploadFileService bean.
 */
package com.lordara.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.UploadFile;
import com.lordara.mapper.UploadFileMapper;
import com.lordara.service.UploadFileService;

import org.springframework.stereotype.Service;

@Service
public class UploadFileServiceImpl extends ServiceImpl<UploadFileMapper, UploadFile> implements UploadFileService {
}
