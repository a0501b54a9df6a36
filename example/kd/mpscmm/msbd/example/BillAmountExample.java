/*
 * Builds, in memory, one submitted purchase order with three entry rows and runs the amount
 * validator on it. The rate table and org are saved first so that later lookups by id can find
 * them. The bill's local currency is the org's base currency, and it settles in a second currency
 * at a direct rate of 7. The rule's custom parameter turns each check on, and the messages come
 * back from the validator after validate().
 */
package kd.mpscmm.msbd.example;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.opvalidate.validator.BillAmountValidator;

/**
 * Does the host's part for one purchase order: saves its org and rate table, hands the validator the rule and the
 * bill, and prints the messages. Row 1 is right, row 2 has a wrong amount, row 3 has no material.
 */
public class BillAmountExample {
    public static void main(String[] args) {
        // Both currencies round amounts to 2 decimals; cny is the local currency and usd the
        // settlement currency.
        DynamicObject cny = record("bd_currency", 1L);
        cny.set("name", "人民币");
        cny.set("amtprecision", 2);
        DynamicObject usd = record("bd_currency", 2L);
        usd.set("name", "美元");
        usd.set("amtprecision", 2);

        // A rate row from usd to cny at 7 with exchange type "0", which ExchangeTypeEnum reads as
        // direct, so local figures are the settlement figures times 7; it takes effect before the
        // bill's rate and business dates.
        DynamicObject rateRow = new DynamicObject("bd_exratetable_entry");
        rateRow.set("fromcurrency", usd);
        rateRow.set("tocurrency", cny);
        rateRow.set("effectdate", Date.valueOf("2026-01-01"));
        rateRow.set("exchangerate", new BigDecimal("7"));
        rateRow.set("exchangetype", "0");
        DynamicObject rateTable = record("bd_exratetable", 1L);
        rateTable.getDynamicObjectCollection("entryentity").add(rateRow);
        // Saved before the bill is validated, so that loads by id, such as those in
        // CurrencyHelper, find the table and its row.
        BusinessDataServiceHelper.save(rateTable);

        DynamicObject org = record("bos_org", 1L);
        // Matching the bill's currency to this base currency keeps the base-currency check quiet.
        org.set("basecurrency", cny);
        org.set("exratetable", rateTable);
        BusinessDataServiceHelper.save(org);

        // Status "B" is StatusEnum.SUBMIT; the bill's rate and exchange type agree with the single
        // table row.
        DynamicObject bill = record("pm_purorderbill", 100L);
        bill.set("billno", "PO-0001");
        bill.set("billstatus", "B");
        bill.set("org", org);
        bill.set("currency", cny);
        bill.set("settlecurrency", usd);
        bill.set("exratetable", rateTable);
        bill.set("exchangerate", new BigDecimal("7"));
        bill.set("exratedate", Date.valueOf("2026-12-01"));
        bill.set("exchangetype", "0");
        bill.set("biztime", Date.valueOf("2026-12-01"));
        bill.set("istax", false);
        DynamicObject material = record("bd_material", 10L);
        material.set("name", "螺栓");
        material.set("number", "M-001");
        // Row 1 is consistent, 10 × 100 = 1000 with tax 130; row 2 enters 120 where 2 × 50 = 100,
        // while its tax 13 and total 113 follow the right amount.
        bill.getDynamicObjectCollection("billentry").add(entry(material, "10", "100", "1000", "130", "1130"));
        bill.getDynamicObjectCollection("billentry").add(entry(material, "2", "50", "120", "13", "113"));
        // With no material this row is expected to be reported on its own, and it is left out of
        // the header totals below.
        bill.getDynamicObjectCollection("billentry").add(entry(null, "1", "10", "10", "1.3", "11.3"));
        // Header totals sum rows 1 and 2 only: 1000 + 120 = 1120, 130 + 13 = 143 and 1130 + 113 =
        // 1243.
        bill.set("totalamount", new BigDecimal("1120"));
        bill.set("totaltaxamount", new BigDecimal("143"));
        bill.set("totalallamount", new BigDecimal("1243"));

        Map<String, Object> rule = new HashMap<>();
        // A JSON object read through MethodParameterUtil; orgfunction "pur" picks the purchase
        // side, and each "ischeck…" flag set to "true" switches one check on.
        rule.put("customparameter", "{\"orgfunction\":\"pur\",\"ischeckpriceerror\":\"true\","
                + "\"ischecknotaxerror\":\"true\",\"ischeckhastaxerror\":\"true\",\"ischeckcurrencyerror\":\"true\","
                + "\"ischecktotalerror\":\"true\",\"ischeckamountdirection\":\"true\"}");
        // The rule and the bills are set before validate(), which fills the list that
        // getMessages() returns.
        BillAmountValidator validator = new BillAmountValidator();
        validator.setValidation(rule);
        validator.setDataEntities(new ExtendedDataEntity[] {new ExtendedDataEntity(bill)});
        validator.preparePropertys();
        validator.validate();
        validator.getMessages().forEach(System.out::println);
    }

    private static DynamicObject record(String entityName, Long id) {
        DynamicObject record = new DynamicObject(entityName);
        record.set("id", id);
        return record;
    }

    /**
     * A tax-exclusive row at 13% tax and rate 7, its local amounts those of the right amount and tax.
     */
    private static DynamicObject entry(DynamicObject material, String qty, String price, String amount,
                                       String taxAmount, String amountAndTax) {
        // The amount the row should have, e.g. row 2: 2 × 50 = 100, against the 120 entered.
        BigDecimal rightAmount = new BigDecimal(qty).multiply(new BigDecimal(price));
        BigDecimal rightTax = rightAmount.multiply(new BigDecimal("0.13"));
        DynamicObject row = new DynamicObject("pm_purorderbill_entry");
        row.set("material", material);
        row.set("qty", new BigDecimal(qty));
        row.set("price", new BigDecimal(price));
        // Tax-inclusive unit price at 13%, e.g. 100 → 113.
        row.set("priceandtax", new BigDecimal(price).multiply(new BigDecimal("1.13")));
        row.set("taxrate", new BigDecimal("13"));
        row.set("amount", new BigDecimal(amount));
        row.set("taxamount", new BigDecimal(taxAmount));
        row.set("discountamount", BigDecimal.ZERO);
        row.set("amountandtax", new BigDecimal(amountAndTax));
        // Local figures come from the right amounts at 7, so row 1 gets 7000, 910 and 7910, and
        // row 2's only fault stays its entered amount.
        row.set("curamount", rightAmount.multiply(new BigDecimal("7")));
        row.set("curtaxamount", rightTax.multiply(new BigDecimal("7")));
        row.set("curamountandtax", rightAmount.add(rightTax).multiply(new BigDecimal("7")));
        return row;
    }
}
