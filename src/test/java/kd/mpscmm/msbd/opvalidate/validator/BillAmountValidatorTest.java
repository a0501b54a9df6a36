/*
 * Each test builds a bill that starts out right, spoils it in one way, runs the amount validator
 * on it and asserts on the returned messages. Every test instance saves two currencies, a rate
 * table with one direct rate of 7 from the settlement to the local currency, and an org whose base
 * currency is the local one. The org gets no rate table here. Rule parameters are written with
 * single quotes, and validate() turns them into JSON.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * One test a job: the host hands the validator a rule and bills, and shows the messages.
 */
class BillAmountValidatorTest {
    /**
     * Instance fields, so JUnit Jupiter rebuilds these records for every test method and changes
     * made in one test do not reach another.
     */
    private final DynamicObject cny = record("bd_currency", 1L);
    private final DynamicObject usd = record("bd_currency", 2L);
    private final DynamicObject org = record("bos_org", 1L);
    private final DynamicObject rateTable = record("bd_exratetable", 1L);

    @BeforeEach
    void saveOrgAndRateTable() {
        cny.set("amtprecision", 2);
        usd.set("amtprecision", 2);
        usd.set("name", "美元");
        DynamicObject rate = new DynamicObject("bd_exratetable_entry");
        rate.set("fromcurrency", usd);
        rate.set("tocurrency", cny);
        rate.set("effectdate", Date.valueOf("2026-01-01"));
        rate.set("exchangerate", new BigDecimal("7"));
        rate.set("exchangetype", "0");
        rateTable.getDynamicObjectCollection("entryentity").add(rate);
        BusinessDataServiceHelper.save(rateTable);
        org.set("basecurrency", cny);
        BusinessDataServiceHelper.save(org);
    }

    @Test
    void preparePropertysLoadsTheMappedBillNumber() {
        BillAmountValidator validator = new BillAmountValidator();
        validator.setValidation(Collections.singletonMap("customparameter", "{\"billno\":\"docno\"}"));
        // The mapped name "docno" is expected in place of "billno", alongside entry and header
        // fields.
        assertTrue(validator.preparePropertys()
                .containsAll(Arrays.asList("docno", "istax", "qty", "amountandtax", "totalallamount")));
    }

    @Test
    void billCurrencyMustBeTheOrgBaseCurrency() {
        // The bill's currency is changed to usd, which is not the org's base currency.
        DynamicObject bill = bill("pm_purorderbill", "10", "100");
        bill.set("currency", usd);
        // Under orgfunction "sal" the sales-org wording is expected.
        assertTrue(validate(bill, "{'orgfunction':'sal'}").contains("PO-1，本位币“美元”不是销售组织的本位币。"));
        org.set("fispurchase", true);
        org.set("fissale", true);
        // With no orgfunction, and the org marked for both purchasing and sales, the purchase-org
        // wording is expected.
        assertTrue(validate(bill, "{}").contains("PO-1，本位币“美元”不是采购组织的本位币。"));
    }

    @Test
    void exchangeTypeMustMatchTheRateTable() {
        DynamicObject bill = bill("pm_purorderbill", "10", "100");
        // Type "1" is indirect, while the table's only row is "0".
        bill.set("exchangetype", "1");
        assertTrue(validate(bill, "{}").contains("PO-1，换算方式“间接汇率”与系统当前设置不一致。"));
    }

    @Test
    void rateMustBeOneWhenSettlingInTheBillCurrency() {
        DynamicObject bill = bill("pm_purorderbill", "10", "100");
        // Settling in the bill's own currency while the rate is still 7 should call for a rate of
        // 1.
        bill.set("settlecurrency", cny);
        assertTrue(validate(bill, "{}").contains("PO-1，“结算币别”与“本位币”相同，汇率必须为1。"));
    }

    @Test
    void rowWithoutMaterialIsReportedAndLeftOutOfTheTotals() {
        DynamicObject bill = bill("pm_purorderbill", "10", "100");
        // The second row is borrowed from a fresh bill with its material removed; the header
        // totals still hold only row 1's figures.
        DynamicObject noMaterial = bill("pm_purorderbill", "2", "50").getDynamicObjectCollection("billentry").get(0);
        noMaterial.set("material", null);
        bill.getDynamicObjectCollection("billentry").add(noMaterial);
        // Even with every check on, only the missing material is expected, so the row is kept out
        // of the totals and the other checks.
        assertEquals(Collections.singletonList("PO-1，“物料明细”第2行：“物料”不能为空。"), validate(bill,
                "{'ischeckpriceerror':'true','ischecknotaxerror':'true','ischeckcurrencyerror':'true',"
                        + "'ischecktotalerror':'true','ischeckamountdirection':'true'}"));
    }

    @Test
    void taxRateMustBeValidOnTheBusinessDate() {
        // A tax rate valid over a window that the bills' business date falls after.
        DynamicObject taxRate = record("bd_taxrate", 5L);
        taxRate.set("number", "VAT13");
        taxRate.set("activedate", Date.valueOf("2026-06-01"));
        taxRate.set("expdate", Date.valueOf("2026-12-31"));
        DynamicObject bill = bill("sm_salorder", "10", "100");
        row(bill).set("taxrateid", taxRate);
        bill.set("bizdate", Date.valueOf("2027-01-05"));
        // On a sales order the date falls outside the window and the message names the order date.
        assertEquals(Collections.singletonList("PO-1，“物料明细”第1行：“订单日期”未在税率“VAT13”的有效日期范围内。"),
                validate(bill, "{}"));
        DynamicObject purchase = bill("pm_purorderbill", "10", "100");
        row(purchase).set("taxrateid", taxRate);
        purchase.set("bizdate", Date.valueOf("2027-01-05"));
        // The same setup on a purchase order gives no message.
        assertTrue(validate(purchase, "{}").isEmpty());
    }

    @Test
    void priceWithTaxMustFollowThePrice() {
        DynamicObject bill = bill("pm_purorderbill", "10", "100");
        // 110 against 100 × 1.13 = 113.
        row(bill).set("priceandtax", new BigDecimal("110"));
        assertTrue(validate(bill, "{'ischeckpriceerror':'true'}")
                .contains("PO-1，“物料明细”第1行：物料“螺栓(M-001)”，“单价”和“含税单价”计算不正确。"));
    }

    @Test
    void amountsAreCheckedUnderTheParameterOfTheirTaxMode() {
        String both = "{'ischeckhastaxerror':'true','ischecknotaxerror':'true'}";
        DynamicObject bill = bill("pm_purorderbill", "10", "100");
        // 999 against 10 × 100 = 1000.
        row(bill).set("amount", new BigDecimal("999"));
        // A tax-exclusive bill is reported with the tax-exclusive wording.
        assertEquals(Collections.singletonList("PO-1，“物料明细”第1行：物料“螺栓(M-001)”，不含税时“金额”和“价税合计”计算不正确。"),
                validate(bill, both));
        bill.set("istax", true);
        // Marked tax-inclusive, the same row is reported with the tax-inclusive wording.
        assertEquals(Collections.singletonList("PO-1，“物料明细”第1行：物料“螺栓(M-001)”，含税时“金额”和“价税合计”计算不正确。"),
                validate(bill, both));
        // With only the tax-exclusive check on, the tax-inclusive bill is not checked at all.
        assertTrue(validate(bill, "{'ischecknotaxerror':'true'}").isEmpty());
    }

    @Test
    void localAmountsFollowAnIndirectRate() {
        DynamicObject bill = bill("pm_purorderbill", "10", "100");
        // Under an indirect rate the local figures should be the settlement figures divided by 7,
        // but the row holds them multiplied by 7.
        bill.set("exchangetype", "1");
        assertTrue(validate(bill, "{'ischeckcurrencyerror':'true'}")
                .contains("PO-1，“物料明细”第1行：物料“螺栓(M-001)”，“金额”和“价税合计”的本位币计算不正确。"));
    }

    @Test
    void inTaxBillIsCheckedOnTheTaxInclusiveFigures() {
        // The row is entered from the tax-inclusive side: 1000 at 10 gives a total of 10000, tax
        // 10000 × 0.13 / 1.13 = 1150.44 and amount 8849.56.
        DynamicObject bill = bill("pm_purorderbill", "1000", "8.85");
        row(bill).set("priceandtax", new BigDecimal("10"));
        row(bill).set("amount", new BigDecimal("8849.56"));
        row(bill).set("taxamount", new BigDecimal("1150.44"));
        row(bill).set("amountandtax", new BigDecimal("10000"));
        bill.set("isintax", true);
        // With isintax on, these figures pass under the tax-exclusive check.
        assertTrue(validate(bill, "{'ischecknotaxerror':'true'}").isEmpty());
        bill.set("isintax", false);
        // With isintax off, they are recomputed from 1000 × 8.85 = 8850, which disagrees, and one
        // message is expected.
        assertEquals(1, validate(bill, "{'ischecknotaxerror':'true'}").size());
    }

    @Test
    void signsMustAgreeOnSubmittedBills() {
        DynamicObject bill = bill("pm_purorderbill", "5", "100");
        // A positive quantity with a negative amount.
        row(bill).set("amount", new BigDecimal("-10"));
        assertEquals(Collections.singletonList("PO-1，“物料明细”第1行：“数量”、“金额”、“税额”、“折扣额”、“价税合计”的方向需一致。"),
                validate(bill, "{'ischeckamountdirection':'true'}"));
        // "A" is neither of StatusEnum's codes, and no direction message is expected for it.
        bill.set("billstatus", "A");
        assertTrue(validate(bill, "{'ischeckamountdirection':'true'}").isEmpty());
    }

    @Test
    void headerTotalsMustEqualTheRoundedEntrySums() {
        // 3 × 3.333 = 9.999; the header holds 10.00, the tax 1.29987 → 1.30 and the total 11.299 →
        // 11.30, which match the rounded sums.
        DynamicObject bill = bill("pm_purorderbill", "3", "3.333");
        assertTrue(validate(bill, "{'ischecktotalerror':'true'}").isEmpty());
        // An unrounded header amount no longer equals the rounded entry sum.
        bill.set("totalamount", new BigDecimal("9.999"));
        assertEquals(Collections.singletonList("PO-1，单据头的金额或价税合计不正确。"),
                validate(bill, "{'ischecktotalerror':'true'}"));
        // For this entity name the same mismatch is expected to give no message.
        DynamicObject unchecked = bill("pm_xspurorderbill", "3", "3.333");
        unchecked.set("totalamount", new BigDecimal("9.999"));
        assertTrue(validate(unchecked, "{'ischecktotalerror':'true'}").isEmpty());
    }

    /**
     * A right tax-exclusive purchase order in CNY settled in USD at 7, with one row at 13% tax.
     */
    private DynamicObject bill(String entityName, String qty, String price) {
        // Every message begins with this bill number; the status "B" is StatusEnum.SUBMIT.
        DynamicObject bill = record(entityName, 100L);
        bill.set("billno", "PO-1");
        bill.set("billstatus", "B");
        bill.set("org", org);
        bill.set("currency", cny);
        bill.set("settlecurrency", usd);
        bill.set("exratetable", rateTable);
        bill.set("exchangerate", new BigDecimal("7"));
        bill.set("exchangetype", "0");
        bill.set("biztime", Date.valueOf("2026-12-01"));
        bill.set("istax", false);
        DynamicObject material = record("bd_material", 10L);
        material.set("name", "螺栓");
        material.set("number", "M-001");
        // The amount is left unrounded and the tax is rounded to 2, so the header totals below
        // round them again.
        BigDecimal amount = new BigDecimal(qty).multiply(new BigDecimal(price));
        BigDecimal tax = amount.multiply(new BigDecimal("0.13")).setScale(2, BigDecimal.ROUND_HALF_UP);
        DynamicObject row = new DynamicObject("billentry");
        row.set("material", material);
        row.set("qty", new BigDecimal(qty));
        row.set("price", new BigDecimal(price));
        row.set("priceandtax", new BigDecimal(price).multiply(new BigDecimal("1.13")));
        row.set("taxrate", new BigDecimal("13"));
        row.set("amount", amount);
        row.set("taxamount", tax);
        row.set("discountamount", BigDecimal.ZERO);
        row.set("amountandtax", amount.add(tax));
        // Local figures are the row's figures times the direct rate of 7.
        row.set("curamount", amount.multiply(new BigDecimal("7")));
        row.set("curtaxamount", tax.multiply(new BigDecimal("7")));
        row.set("curamountandtax", amount.add(tax).multiply(new BigDecimal("7")));
        bill.getDynamicObjectCollection("billentry").add(row);
        bill.set("totalamount", amount.setScale(2, BigDecimal.ROUND_HALF_UP));
        bill.set("totaltaxamount", tax);
        bill.set("totalallamount", amount.add(tax).setScale(2, BigDecimal.ROUND_HALF_UP));
        return bill;
    }

    private static DynamicObject row(DynamicObject bill) {
        return bill.getDynamicObjectCollection("billentry").get(0);
    }

    private static DynamicObject record(String entityName, Long id) {
        DynamicObject record = new DynamicObject(entityName);
        record.set("id", id);
        return record;
    }

    private static List<String> validate(DynamicObject bill, String customparameter) {
        BillAmountValidator validator = new BillAmountValidator();
        // Single quotes become double quotes to form JSON; preparePropertys is not called before
        // validate() here.
        validator.setValidation(Collections.singletonMap("customparameter", customparameter.replace('\'', '"')));
        validator.setDataEntities(new ExtendedDataEntity[] {new ExtendedDataEntity(bill)});
        validator.validate();
        return validator.getMessages();
    }
}
