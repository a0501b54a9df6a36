/*
 * Maps a bill's exchange-type code to a direction; isIndirectRate is true only for "1", so null or
 * any other code counts as direct.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 换算方式
 */
public enum ExchangeTypeEnum {
    // 直接汇率
    DIRECT("0"),
    // 间接汇率
    INDIRECT("1");

    private final String value;

    ExchangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isIndirectRate(String exchangeType) {
        return INDIRECT.value.equals(exchangeType);
    }
}
