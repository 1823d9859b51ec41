/*
 * Describes the layout of a fixed-position text frame. Each field name maps to its zero-based
 * character position: an Integer for a single character, or an inclusive "a~b" range string. A new
 * HashMap is built on every call.
 */
package com.galneto.haiermofang.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据当前协议的字段顺序构建Map
 *
 */
public class ProtocolFieldMap {

    /**
     * 获取自定义的命令映射,构建Map
     *
     * @return
     */
    public static Map<Object, Object> getFieldLayout() {
        Map<Object, Object> fieldLayout = new HashMap<Object, Object>();
        fieldLayout.put("retention_1", "0~1");
        fieldLayout.put("dataSource", 2);
        fieldLayout.put("dataPurpose", 3);
        fieldLayout.put("dataSerial", "4~7");
        fieldLayout.put("dataType", 8);
        fieldLayout.put("retention_2", "9~11");
        fieldLayout.put("controlCMDType", 12);
        fieldLayout.put("controlCMD", "13~15");
        fieldLayout.put("apparatusSerial", "16~31");
        fieldLayout.put("uuid", "32~63");
        return fieldLayout;
    }
}
