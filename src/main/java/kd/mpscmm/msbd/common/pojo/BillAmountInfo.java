/*
 * Carries one entry row's entered figures, together with its bill's exchange rate and currency
 * precisions, into BillAmountHelper.calAmount. It also names the entry fields under which the
 * results are stored. AlgorithmHelper fills it from an entry and its parent bill, and the tests
 * fill it directly. Numbers left unset stay null, and calAmount treats them as zero; unset ints
 * and booleans stay 0 and false.
 */
package kd.mpscmm.msbd.common.pojo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 金额计算参数：一行分录的录入值及其单据的币别、汇率信息
 */
public class BillAmountInfo {
    // 计算结果的键
    private static final Set<String> PROPERTY_KEYS = new HashSet<>(Arrays.asList("PRICE", "PRICEANDTAX", "AMOUNT",
            "TAXAMOUNT", "AMOUNTANDTAX", "DISCOUNTAMOUNT", "DISCOUNTRATE", "CURAMOUNT", "CURTAXAMOUNT",
            "CURAMOUNTANDTAX"));

    // 按金额录入
    private boolean inputamount;
    // 按含税录入
    private boolean tax;
    // 数量
    private BigDecimal qty;
    // 单价
    private BigDecimal price;
    // 含税单价
    private BigDecimal priceAndTax;
    // 税率%
    private BigDecimal taxRate;
    // 折扣方式
    private String discountType;
    // 折扣率%
    private BigDecimal discountRate;
    // 汇率
    private BigDecimal exChangeRate;
    // 结算币别-小数位
    private int settleAmtPrecision;
    // 本位币-小数位
    private int currencyAmtPrecision;
    // 是否是间接汇率
    private boolean indirectExRate;
    // 录入的金额
    private BigDecimal amount;
    // 录入的税额
    private BigDecimal taxAmount;
    // 录入的折扣额
    private BigDecimal discountAmount;
    // 录入的价税合计
    private BigDecimal amountAndTax;

    /**
     * The entry field that a calculation result is kept under: the key in lower case, or null for an unknown key.
     */
    public String getProperytMappingName(String key) {
        // Maps a result key to its entry field name, e.g. "AMOUNT" → "amount", which lets
        // calAmount's map line up with the entry fields AlgorithmHelper reads; a key outside the
        // set, such as "QTY", gives null.
        return PROPERTY_KEYS.contains(key) ? key.toLowerCase() : null;
    }

    public void setInputamount(boolean inputamount) {
        this.inputamount = inputamount;
    }

    /**
     * When true, calAmount starts from priceAndTax and ignores price; AlgorithmHelper sets it only
     * when the price with tax was the field that changed.
     */
    public boolean isTax() {
        return tax;
    }

    public void setTax(boolean tax) {
        this.tax = tax;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPriceAndTax() {
        return priceAndTax;
    }

    public void setPriceAndTax(BigDecimal priceAndTax) {
        this.priceAndTax = priceAndTax;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    /**
     * Percent, so 13 means 13%.
     */
    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public String getDiscountType() {
        return discountType;
    }

    /**
     * "A" is a percentage discount and "B" a discount per unit; any other value means no discount.
     */
    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    /**
     * Holds a percentage under type A and an amount per unit under type B.
     */
    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public BigDecimal getExChangeRate() {
        return exChangeRate;
    }

    /**
     * A null or zero rate makes calAmount return 0 for the local figures.
     */
    public void setExChangeRate(BigDecimal exChangeRate) {
        this.exChangeRate = exChangeRate;
    }

    public int getSettleAmtPrecision() {
        return settleAmtPrecision;
    }

    /**
     * If never set this stays 0, and amounts round to whole units.
     */
    public void setSettleAmtPrecision(int settleAmtPrecision) {
        this.settleAmtPrecision = settleAmtPrecision;
    }

    public int getCurrencyAmtPrecision() {
        return currencyAmtPrecision;
    }

    public void setCurrencyAmtPrecision(int currencyAmtPrecision) {
        this.currencyAmtPrecision = currencyAmtPrecision;
    }

    public boolean isIndirectExRate() {
        return indirectExRate;
    }

    /**
     * When true, toLocal divides by the rate instead of multiplying.
     */
    public void setIndirectExRate(boolean indirectExRate) {
        this.indirectExRate = indirectExRate;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setAmountAndTax(BigDecimal amountAndTax) {
        this.amountAndTax = amountAndTax;
    }
}
