/*
 * Declares one query returning nested string-keyed maps, depending on the implementation class for
 * its ExtremumType.
 */
package com.lordara.service;

import com.lordara.service.impl.ExtremumServiceImpl;

import java.util.List;
import java.util.Map;

/**
 * 极值历史数据分析
 */
public interface ExtremumService {

    Map<String, Map<String, Object>> extremum(String db, List<String> loopCodes, List<String> nodes,
            ExtremumServiceImpl.ExtremumType extremumType, String start, String end);
}
