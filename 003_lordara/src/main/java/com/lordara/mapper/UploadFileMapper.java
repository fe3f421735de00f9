package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.UploadFile;

/**
 * <p>
 * 上传文件表 Mapper 接口
 * </p>
 *
 */
public interface UploadFileMapper extends BaseMapper<UploadFile> {

}
