/*
 * Runs calAmount on hand-built infos at 13% tax with both precisions at 2, and compares the
 * returned map by value. The cases cover tax-exclusive entry at a direct rate, tax-inclusive entry
 * with a percentage discount, and a per-unit discount at an indirect rate, followed by an unknown
 * discount type and a zero rate.
 */
package kd.mpscmm.msbd.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.mpscmm.msbd.common.pojo.BillAmountInfo;

class BillAmountHelperTest {
    @Test
    void taxExclusiveAtADirectRate() {
        // 10 × 100 = 1000, tax 130, total 1130; at a direct rate of 7 the local figures are 7000,
        // 910 and 7910.
        Map<String, Object> result = BillAmountHelper.calAmount(info(false, "10", "100", null, "7"));
        assertAmounts(result, "priceandtax", "113", "amount", "1000", "taxamount", "130", "amountandtax", "1130");
        assertAmounts(result, "curamount", "7000", "curtaxamount", "910", "curamountandtax", "7910");
    }

    @Test
    void taxInclusiveWithAPercentDiscount() {
        // Tax-inclusive 3 at 10 with a 10% discount: the discount is 3, the total 27, the tax 3.11
        // and the amount 23.89.
        BillAmountInfo info = info(true, "3", null, "10", "7");
        info.setDiscountType("A");
        info.setDiscountRate(new BigDecimal("10"));
        Map<String, Object> result = BillAmountHelper.calAmount(info);
        assertAmounts(result, "price", "8.8495575221", "discountamount", "3", "discountrate", "10");
        assertAmounts(result, "priceandtax", "10", "amount", "23.89", "taxamount", "3.11", "amountandtax", "27");
    }

    @Test
    void perUnitDiscountAtAnIndirectRate() {
        // 4 at 10 less 1 per unit gives 36, tax 4.68 and total 40.68; the indirect rate of 2
        // halves these to 18, 2.34 and 20.34.
        BillAmountInfo info = info(false, "4", "10", null, "2");
        info.setDiscountType("B");
        info.setDiscountRate(new BigDecimal("1"));
        info.setIndirectExRate(true);
        Map<String, Object> result = BillAmountHelper.calAmount(info);
        assertAmounts(result, "priceandtax", "11.3", "amount", "36", "taxamount", "4.68", "amountandtax", "40.68");
        assertAmounts(result, "curamount", "18", "curtaxamount", "2.34", "curamountandtax", "20.34");
        // Type "C" gives no discount, so the amount is back to 40; the zero rate zeroes the local
        // figures.
        info.setDiscountType("C");
        info.setExChangeRate(BigDecimal.ZERO);
        result = BillAmountHelper.calAmount(info);
        assertAmounts(result, "discountamount", "0", "amount", "40", "curamountandtax", "0");
    }

    private static BillAmountInfo info(boolean tax, String qty, String price, String priceAndTax, String rate) {
        BillAmountInfo info = new BillAmountInfo();
        info.setTax(tax);
        info.setQty(new BigDecimal(qty));
        info.setPrice(price == null ? null : new BigDecimal(price));
        info.setPriceAndTax(priceAndTax == null ? null : new BigDecimal(priceAndTax));
        info.setTaxRate(new BigDecimal("13"));
        info.setExChangeRate(new BigDecimal(rate));
        info.setSettleAmtPrecision(2);
        info.setCurrencyAmtPrecision(2);
        return info;
    }

    /**
     * Pairs of field name and expected value, compared by value.
     */
    private static void assertAmounts(Map<String, Object> result, String... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            // Compares with compareTo, so 113 matches 113.0000000000 regardless of scale.
            assertEquals(0, new BigDecimal(fields[i + 1]).compareTo((BigDecimal) result.get(fields[i])), fields[i]);
        }
    }
}
