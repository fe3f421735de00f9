package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.AlarmLinkage;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface AlarmLinkageService extends IService<AlarmLinkage> {

}
