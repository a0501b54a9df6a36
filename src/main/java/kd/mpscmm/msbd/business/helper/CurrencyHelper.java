package kd.mpscmm.msbd.business.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 币别与汇率
 */
public class CurrencyHelper {
    /**
     * The org's base currency and rate table, as {"baseCurrencyID": id, "exRateTableID": id}, leaving out what the
     * org lacks.
     */
    public static Map<String, Long> getCurrencyAndExRateTable(Long orgId) {
        Map<String, Long> result = new HashMap<>(4);
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org",
                "id,basecurrency,exratetable");
        if (org == null) {
            return result;
        }
        // 本位币
        DynamicObject baseCurrency = org.getDynamicObject("basecurrency");
        if (baseCurrency != null) {
            result.put("baseCurrencyID", (Long) baseCurrency.getPkValue());
        }
        // 汇率表
        DynamicObject exRateTable = org.getDynamicObject("exratetable");
        if (exRateTable != null) {
            result.put("exRateTableID", (Long) exRateTable.getPkValue());
        }
        return result;
    }

    /**
     * The rate from one currency to another in the rate table: of that pair's rows, the one with the latest
     * effective date not after date (any date when date is null), as {"exchangerate": ..., "exchangetype": ...};
     * an empty map when there is none.
     */
    public static Map<String, Object> getExChangeRateMap(Long fromCurrencyId, Long toCurrencyId, Long exRateTableId,
                                                         Date date) {
        Map<String, Object> result = new HashMap<>(4);
        DynamicObject exRateTable = BusinessDataServiceHelper.loadSingleFromCache(exRateTableId, "bd_exratetable",
                "id,entryentity.fromcurrency,entryentity.tocurrency,entryentity.effectdate,"
                        + "entryentity.exchangerate,entryentity.exchangetype");
        if (exRateTable == null) {
            return result;
        }
        DynamicObject latest = null;
        for (DynamicObject row : exRateTable.getDynamicObjectCollection("entryentity")) {
            Date effectDate = row.getDate("effectdate");
            if (fromCurrencyId.equals(row.getDynamicObject("fromcurrency").getPkValue())
                    && toCurrencyId.equals(row.getDynamicObject("tocurrency").getPkValue())
                    && (date == null || !effectDate.after(date))
                    && (latest == null || effectDate.after(latest.getDate("effectdate")))) {
                latest = row;
            }
        }
        if (latest != null) {
            result.put("exchangerate", latest.getBigDecimal("exchangerate"));
            result.put("exchangetype", latest.getString("exchangetype"));
        }
        return result;
    }
}
