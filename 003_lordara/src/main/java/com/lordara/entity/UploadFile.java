/*
 * Row for an uploaded file: an auto-increment id and the file's URL.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

/**
 * 上传文件
 */
@Data
public class UploadFile {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uploadFileUrl;
}
