/*
 * A null check on any object, true only for null.
 */
package kd.mpscmm.msbd.common.utils;

/**
 * 通用工具
 */
public class CommonUtils {
    public static boolean isNull(Object obj) {
        return obj == null;
    }
}
