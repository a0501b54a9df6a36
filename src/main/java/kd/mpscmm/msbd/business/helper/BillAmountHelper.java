/*
 * Recomputes one entry row's prices, discount, amounts and local amounts from a BillAmountInfo and
 * returns them keyed by entry field name. It works from the price with tax when the info is
 * tax-inclusive and from the price without tax otherwise, then applies the discount. It settles
 * amount, tax and total in the settlement currency and converts total and tax to the local
 * currency through toLocal.
 */
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.mpscmm.msbd.common.pojo.BillAmountInfo;

/**
 * 金额相关字段计算服务
 */
public class BillAmountHelper {
    // 单价-小数位
    private static final int PRICE_PRECISION = 10;

    /**
     * The amounts of one entry row from its entered figures, under BillAmountInfo's mapping names. A null number
     * counts as zero; unit prices round to 10 decimals, amounts to the settlement currency's and local amounts to
     * the local currency's precision, all half up.
     */
    public static Map<String, Object> calAmount(BillAmountInfo info) {
        int settleAmtPrecision = info.getSettleAmtPrecision();
        BigDecimal qty = zeroIfNull(info.getQty());
        // 税率
        BigDecimal rate = zeroIfNull(info.getTaxRate()).movePointLeft(2);
        // The rate is kept as a percentage, so 13 becomes 0.13 and onePlusRate becomes 1.13.
        BigDecimal onePlusRate = BigDecimal.ONE.add(rate);

        // 单价、含税单价：按含税录入时由含税单价倒算单价，否则由单价算含税单价
        BigDecimal price;
        BigDecimal priceAndTax;
        if (info.isTax()) {
            priceAndTax = zeroIfNull(info.getPriceAndTax());
            // Backs the price out of the price with tax, e.g. 10 / 1.13 = 8.8495575221 at 10
            // decimals.
            price = priceAndTax.divide(onePlusRate, PRICE_PRECISION, RoundingMode.HALF_UP);
        } else {
            price = zeroIfNull(info.getPrice());
            // Grosses the price up, e.g. 100 × 1.13 = 113.0000000000.
            priceAndTax = price.multiply(onePlusRate).setScale(PRICE_PRECISION, RoundingMode.HALF_UP);
        }

        // 折扣额：A 按折扣率%，B 按单位折扣额，均以录入的单价计
        BigDecimal discountRate = zeroIfNull(info.getDiscountRate());
        BigDecimal discountAmount = BigDecimal.ZERO;
        if ("A".equals(info.getDiscountType())) {
            // Type A takes a percentage of the price the user entered, e.g. 3 × 10 × 10% = 3.
            BigDecimal inputPrice = info.isTax() ? priceAndTax : price;
            discountAmount = qty.multiply(inputPrice).multiply(discountRate).movePointLeft(2)
                    .setScale(settleAmtPrecision, RoundingMode.HALF_UP);
        } else if ("B".equals(info.getDiscountType())) {
            // Type B reads discountRate as a discount per unit, e.g. 4 × 1 = 4; any other type,
            // null included, leaves the discount at 0.
            discountAmount = qty.multiply(discountRate).setScale(settleAmtPrecision, RoundingMode.HALF_UP);
        }

        // 金额、税额、价税合计
        BigDecimal amount;
        BigDecimal taxAmount;
        BigDecimal amountAndTax;
        if (info.isTax()) {
            // The total comes first here, and the tax is taken out of it; amount is the
            // difference, so amount plus tax always equals the rounded total. Example: 3 × 10 − 3
            // = 27, tax 27 × 0.13 / 1.13 = 3.106 → 3.11, amount 23.89.
            amountAndTax = qty.multiply(priceAndTax).subtract(discountAmount)
                    .setScale(settleAmtPrecision, RoundingMode.HALF_UP);
            taxAmount = amountAndTax.multiply(rate).divide(onePlusRate, settleAmtPrecision, RoundingMode.HALF_UP);
            amount = amountAndTax.subtract(taxAmount);
        } else {
            // Without tax the amount comes first, e.g. 4 × 10 − 4 = 36, then tax 4.68 and total
            // 40.68.
            amount = qty.multiply(price).subtract(discountAmount).setScale(settleAmtPrecision, RoundingMode.HALF_UP);
            taxAmount = amount.multiply(rate).setScale(settleAmtPrecision, RoundingMode.HALF_UP);
            amountAndTax = amount.add(taxAmount);
        }

        // 本位币金额、税额、价税合计
        BigDecimal curAmountAndTax = toLocal(amountAndTax, info);
        BigDecimal curTaxAmount = toLocal(taxAmount, info);
        // The local amount is taken as a difference, so the local amount and tax always add up to
        // the local total even when converting each one would round differently.
        BigDecimal curAmount = curAmountAndTax.subtract(curTaxAmount);

        Map<String, Object> result = new HashMap<>(16);
        result.put(info.getProperytMappingName("PRICE"), price);
        result.put(info.getProperytMappingName("PRICEANDTAX"), priceAndTax);
        result.put(info.getProperytMappingName("DISCOUNTAMOUNT"), discountAmount);
        // The discount rate goes back as entered, so a null stays null rather than becoming 0.
        result.put(info.getProperytMappingName("DISCOUNTRATE"), info.getDiscountRate());
        result.put(info.getProperytMappingName("AMOUNT"), amount);
        result.put(info.getProperytMappingName("TAXAMOUNT"), taxAmount);
        result.put(info.getProperytMappingName("AMOUNTANDTAX"), amountAndTax);
        result.put(info.getProperytMappingName("CURAMOUNT"), curAmount);
        result.put(info.getProperytMappingName("CURTAXAMOUNT"), curTaxAmount);
        result.put(info.getProperytMappingName("CURAMOUNTANDTAX"), curAmountAndTax);
        return result;
    }

    /**
     * An amount in the local currency: times the rate, or divided by it for an indirect rate; 0 without a rate.
     */
    private static BigDecimal toLocal(BigDecimal value, BillAmountInfo info) {
        BigDecimal exChangeRate = info.getExChangeRate();
        int precision = info.getCurrencyAmtPrecision();
        // A missing or zero rate yields 0 for every local figure instead of dividing by zero.
        if (exChangeRate == null || exChangeRate.signum() == 0) {
            return BigDecimal.ZERO;
        }
        if (info.isIndirectExRate()) {
            // An indirect rate divides, e.g. 40.68 / 2 = 20.34.
            return value.divide(exChangeRate, precision, RoundingMode.HALF_UP);
        }
        return value.multiply(exChangeRate).setScale(precision, RoundingMode.HALF_UP);
    }

    private static BigDecimal zeroIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
