package kd.mpscmm.msbd.algorithm.business.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msbd.business.helper.BillAmountHelper;
import kd.mpscmm.msbd.common.enums.ExchangeTypeEnum;
import kd.mpscmm.msbd.common.pojo.BillAmountInfo;

/**
 * 分录金额联动计算
 */
public class AlgorithmHelper {
    /**
     * Recalculates one entry row after changedField changed, from the row's entered figures and its bill's rate and
     * currencies; tax-inclusive when the price with tax changed. One algorithm serves every bill type, so entityName
     * does not change the result. The map is keyed by the entry's field names.
     */
    public static Map<String, Object> entryCalculate(String entityName, DynamicObject entry, String changedField) {
        DynamicObject bill = (DynamicObject) entry.getParent();
        // 结算币别、单据币别
        DynamicObject settleCurrency = bill.getDynamicObject("settlecurrency");
        DynamicObject currency = bill.getDynamicObject("currency");

        BillAmountInfo info = new BillAmountInfo();
        info.setTax("priceandtax".equals(changedField));
        info.setQty(entry.getBigDecimal("qty"));
        info.setPrice(entry.getBigDecimal("price"));
        info.setPriceAndTax(entry.getBigDecimal("priceandtax"));
        info.setTaxRate(entry.getBigDecimal("taxrate"));
        info.setDiscountType(entry.getString("discounttype"));
        info.setDiscountRate(entry.getBigDecimal("discountrate"));
        info.setExChangeRate(bill.getBigDecimal("exchangerate"));
        info.setIndirectExRate(ExchangeTypeEnum.isIndirectRate(bill.getString("exchangetype")));
        info.setSettleAmtPrecision(settleCurrency == null ? 10 : settleCurrency.getInt("amtprecision"));
        info.setCurrencyAmtPrecision(currency == null ? 10 : currency.getInt("amtprecision"));
        return BillAmountHelper.calAmount(info);
    }
}
