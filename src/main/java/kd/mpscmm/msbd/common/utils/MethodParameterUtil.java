package kd.mpscmm.msbd.common.utils;

import com.alibaba.fastjson2.JSON;

/**
 * 校验规则自定义参数：一个 JSON 对象，如 {"orgfunction":"pur","ischeckpriceerror":"true","billentry":"billentry"}
 */
public class MethodParameterUtil {
    /**
     * The key's value as text; null when the parameter is blank or lacks the key.
     */
    public static String getValue(String customparameter, String key) {
        if (customparameter == null || customparameter.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(customparameter).getString(key);
    }

    /**
     * The field name that the parameter maps key to, else key itself.
     */
    public static String getProperytMappingValue(String customparameter, String key) {
        String value = getValue(customparameter, key);
        return value == null ? key : value;
    }
}
