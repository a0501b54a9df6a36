/*
 * Saves an org and a rate table through BusinessDataServiceHelper and reads them back through
 * CurrencyHelper by id. It checks which keys the org lookup returns and which rate row the
 * date-based lookup picks.
 */
package kd.mpscmm.msbd.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class CurrencyHelperTest {
    @Test
    void orgWithoutRateTableGivesOnlyItsBaseCurrency() {
        DynamicObject org = record("bos_org", 7L);
        org.set("basecurrency", record("bd_currency", 1L));
        BusinessDataServiceHelper.save(org);
        // The org has no rate table, so the map holds only the base-currency key.
        assertEquals(Collections.singletonMap("baseCurrencyID", 1L), CurrencyHelper.getCurrencyAndExRateTable(7L));
    }

    @Test
    void latestRateInEffectOnTheDateIsChosen() {
        DynamicObject table = record("bd_exratetable", 9L);
        // Three rows from currency 2 to currency 1, added out of date order, plus one row from
        // currency 3 that must never match.
        table.getDynamicObjectCollection("entryentity").add(rate(2L, "2026-01-01", "7.1", "0"));
        table.getDynamicObjectCollection("entryentity").add(rate(2L, "2026-09-01", "0.14", "1"));
        table.getDynamicObjectCollection("entryentity").add(rate(2L, "2026-06-01", "7.2", "0"));
        table.getDynamicObjectCollection("entryentity").add(rate(3L, "2026-08-01", "7.9", "0"));
        BusinessDataServiceHelper.save(table);

        // The date falls after the first and third rows' dates but before the second's, so the
        // latest row in effect is the one at 7.2, even though it was added after the later row.
        assertEquals(new BigDecimal("7.2"),
                CurrencyHelper.getExChangeRateMap(2L, 1L, 9L, Date.valueOf("2026-08-31")).get("exchangerate"));
        // With no date every row qualifies, and the latest one is the indirect row, type "1".
        assertEquals("1", CurrencyHelper.getExChangeRateMap(2L, 1L, 9L, null).get("exchangetype"));
        // A date before every row leaves nothing in effect, so the map is empty.
        assertTrue(CurrencyHelper.getExChangeRateMap(2L, 1L, 9L, Date.valueOf("2025-12-31")).isEmpty());
        // The reversed pair matches no row.
        assertTrue(CurrencyHelper.getExChangeRateMap(1L, 2L, 9L, null).isEmpty());
    }

    private static DynamicObject rate(Long from, String effectDate, String exchangeRate, String exchangeType) {
        DynamicObject row = new DynamicObject("bd_exratetable_entry");
        row.set("fromcurrency", record("bd_currency", from));
        row.set("tocurrency", record("bd_currency", 1L));
        row.set("effectdate", Date.valueOf(effectDate));
        row.set("exchangerate", new BigDecimal(exchangeRate));
        row.set("exchangetype", exchangeType);
        return row;
    }

    private static DynamicObject record(String entityName, Long id) {
        DynamicObject record = new DynamicObject(entityName);
        record.set("id", id);
        return record;
    }
}
