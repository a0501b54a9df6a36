/*
 * Bill status codes: "B" for submitted, "C" for audited, with no lookup from code to constant.
 */
package kd.mpscmm.msbd.common.enums;

/**
 * 单据状态
 */
public enum StatusEnum {
    // 已提交
    SUBMIT("B"),
    // 已审核
    AUDIT("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
