/*
 * Checks the amounts on each bill and its material entries during an operation, and reports every
 * problem found as an error message on that bill. preparePropertys lists the header and entry
 * fields to load. validate then walks each bill: it compares the bill currency with the
 * organization's base currency and the exchange type with the current rate setting, and it
 * requires a rate of one when the bill and settlement currencies match. For each entry it checks
 * the material and the tax-rate dates, then recomputes prices and amounts through
 * BillAmountHelper, or through the entry-calculation algorithm for bills entered with tax, and
 * compares the stored values with the results. Entry amounts are summed, rounded to the settlement
 * currency's precision and compared with the header totals. Many checks run only when their flag
 * in the validation's customparameter string is "true", and that string also maps the entry,
 * material and bill-number field names.
 */
package kd.mpscmm.msbd.opvalidate.validator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.algorithm.business.helper.AlgorithmHelper;
import kd.mpscmm.msbd.business.helper.BillAmountHelper;
import kd.mpscmm.msbd.business.helper.CurrencyHelper;
import kd.mpscmm.msbd.common.enums.ExchangeTypeEnum;
import kd.mpscmm.msbd.common.enums.StatusEnum;
import kd.mpscmm.msbd.common.pojo.BillAmountInfo;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;

/**
 * 单据金额校验
 */
public class BillAmountValidator extends AbstractValidator {
    /**
     * Collects the field names to load onto each bill before validate runs, and validate reads
     * every one of them by these names. Header and entry fields go into one flat set of plain
     * names.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        // The parent set may come back null, so a new set is made; its initial capacity of 32 only
        // sizes the hash table.
        if (CommonUtils.isNull(preparePropertys)) {
            preparePropertys = new HashSet<>(32);
        }

        // 传入自定义参数
        String customparameter = (String) getValidation().get("customparameter");
        // 单据编号
        String BILLNO = MethodParameterUtil.getProperytMappingValue(customparameter, "billno");
        // The bill-number field is taken from the "billno" mapping in customparameter, and
        // validate resolves the same mapping again, so both places read the same field.
        preparePropertys.add(BILLNO);
        // 业务状态
        preparePropertys.add("billstatus");
        // 按含税录入
        preparePropertys.add("istax");
        // 含税录入
        preparePropertys.add("isintax");
        // 价格信息：单据币别
        preparePropertys.add("currency");
        // 结算币别
        preparePropertys.add("settlecurrency");
        // 汇率表
        preparePropertys.add("exratetable");
        // 汇率
        preparePropertys.add("exchangerate");
        // 汇率日期
        preparePropertys.add("exratedate");
        // 运营信息：业务日期
        preparePropertys.add("biztime");

        // 物料明细分录
        // 数量
        preparePropertys.add("qty");
        // 单价
        preparePropertys.add("price");
        // 含税单价
        preparePropertys.add("priceandtax");
        // 税率%
        preparePropertys.add("taxrate");
        // 折扣方式
        preparePropertys.add("discounttype");
        // 折扣率%
        preparePropertys.add("discountrate");
        // 换算方式
        preparePropertys.add("exchangetype");
        // 间接汇率
        preparePropertys.add("indirectexrate");
        // 金额
        preparePropertys.add("amount");
        // 税额
        preparePropertys.add("taxamount");
        // 折扣额
        preparePropertys.add("discountamount");
        // 价税合计
        preparePropertys.add("amountandtax");
        // 本位币金额
        preparePropertys.add("curamount");
        // 本位币税额
        preparePropertys.add("curtaxamount");
        // 本位币价税合计
        preparePropertys.add("curamountandtax");

        // 单据头
        // 总金额
        preparePropertys.add("totalamount");
        // 总税额
        preparePropertys.add("totaltaxamount");
        // 总价税合计
        preparePropertys.add("totalallamount");
        return preparePropertys;
    }

    /**
     * kd.bos.entity.validate.AbstractValidator#validate()
     */
    public void validate() {
        // Returns with no messages when there are no bills. Failed checks add messages and the
        // loop goes on, so a single bill can collect several errors in one pass.
        if (this.getDataEntities() == null || this.getDataEntities().length == 0) {
            return;
        }
        // 传入自定义参数
        String customparameter = (String) this.getValidation().get("customparameter");
        // 物料明细分录
        String BILLENTRY = MethodParameterUtil.getProperytMappingValue(customparameter, "billentry");
        // 物料标识
        String MATERIAL = MethodParameterUtil.getProperytMappingValue(customparameter, "material");
        // 单据编号
        String BILLNO = MethodParameterUtil.getProperytMappingValue(customparameter, "billno");

        // The entry-collection, material and bill-number names come from customparameter once and
        // are reused for every bill. Each bill starts its own zero totals and its own org
        // variable.
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject bill = dataEntity.getDataEntity();
            // 组织
            DynamicObject org = bill.getDynamicObject("org");
            // 单据状态
            String billStatus = bill.getString("billstatus");
            // 业务日期
            Date bizTime = bill.getDate("biztime");
            // For these three entity types the date comes from "bizdate" instead of "biztime". Any
            // other type keeps biztime, and a null date skips the tax-rate date check further
            // down.
            if ("sm_salorder".equals(bill.getDataEntityType().getName())
                    || "sm_salesagency".equals(bill.getDataEntityType().getName())
                    || "sm_returnapply".equals(bill.getDataEntityType().getName())) {
                bizTime = bill.getDate("bizdate");
            }
            // 依据单据不同显示不同的内容
            String bizTimeName = "";
            // Only sm_salesagency uses the business-date label; every other type, sm_salorder
            // included, gets the order-date label. The label appears only in the tax-rate date
            // message.
            if("sm_salesagency".equals(bill.getDataEntityType().getName())){
                bizTimeName = ResManager.loadKDString("业务日期", "BillAmountValidator_12", "mpscmm-msbd-opvalidate");
            }else{
                bizTimeName = ResManager.loadKDString("订单日期", "BillAmountValidator_13", "mpscmm-msbd-opvalidate");
            }
            // 单据币别
            DynamicObject currency = bill.getDynamicObject("currency");
            // 结算币别
            DynamicObject settleCurrency = bill.getDynamicObject("settlecurrency");
            // 汇率表
            DynamicObject exRateTable = bill.getDynamicObject("exratetable");
            // 汇率
            BigDecimal exchangeRate = bill.getBigDecimal("exchangerate");
            // 汇率日期
            Date exRateTime = bill.getDate("exratedate");
            // 换算方式
            String exchangeType = bill.getString("exchangetype");
            // 总金额
            BigDecimal totalAmount = BigDecimal.ZERO;
            // 总税额
            BigDecimal totalTaxAmount = BigDecimal.ZERO;
            // 总价税合计
            BigDecimal totalAllAmount = BigDecimal.ZERO;
            // 结算币别-小数位
            int settleAmtPrecision = settleCurrency == null ? 10 : settleCurrency.getInt("amtprecision");

            // ▶ 校验单据币别是否组织的本位币
            Map<String, Long> map = CurrencyHelper.getCurrencyAndExRateTable((Long) org.getPkValue());
            // The map from CurrencyHelper is looked up by the organization's id, and the bill
            // currency's primary key is compared with its "baseCurrencyID" entry. A bill with no
            // currency skips this check.
            if (currency != null && !currency.getPkValue().equals(map.get("baseCurrencyID"))) {
                String tipMsg = "";
                // An orgfunction value of "pur" or "sal", in any letter case, picks the purchase
                // or sales wording directly. Any other value, or none, falls through to reading
                // the organization's own flags.
                if ("pur".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ORGFUNCTION))) {
                    tipMsg = String.format(
                            ResManager.loadKDString("%1$s，本位币“%2$s”不是采购组织的本位币。",
                                    "BillAmountValidator_0", "mpscmm-msbd-opvalidate"),
                            bill.get(BILLNO), currency.getString("name"));
                } else if ("sal".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ORGFUNCTION))) {
                    tipMsg = String.format(
                            ResManager.loadKDString("%1$s，本位币“%2$s”不是销售组织的本位币。",
                                    "BillAmountValidator_1", "mpscmm-msbd-opvalidate"),
                            bill.get(BILLNO), currency.getString("name"));
                } else {
                    // Only id, fispurchase and fissale of the bos_org record are loaded. When both
                    // flags are set, the purchase wording wins because it is tested first.
                    org = BusinessDataServiceHelper.loadSingleFromCache(org.getPkValue(),
                            "bos_org", "id,fispurchase,fissale");
                    if (org != null && org.getBoolean("fispurchase")) {
                        tipMsg = String.format(
                                ResManager.loadKDString("%1$s，本位币“%2$s”不是采购组织的本位币。",
                                        "BillAmountValidator_0", "mpscmm-msbd-opvalidate"),
                                bill.get(BILLNO), currency.getString("name"));
                    } else if (org != null && org.getBoolean("fissale")) {
                        tipMsg = String.format(
                                ResManager.loadKDString("%1$s，本位币“%2$s”不是销售组织的本位币。",
                                        "BillAmountValidator_1", "mpscmm-msbd-opvalidate"),
                                bill.get(BILLNO), currency.getString("name"));
                    }
                }
                this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            }

            // ▶ 校验换算方式是否系统当前设置一致
            if (currency != null && exRateTable != null && exchangeType != null && settleCurrency != null) {
                // Runs only when currency, rate table, exchange type and settlement currency are
                // all present. The rate settings are looked up from the settlement currency to the
                // bill currency on the bill's rate date, and their "exchangetype" is compared with
                // the bill's value as a string.
                Map<String, Object> exRateMap = CurrencyHelper.getExChangeRateMap(
                        (Long) settleCurrency.getPkValue(), (Long) currency.getPkValue(),
                        (Long) exRateTable.getPkValue(), exRateTime);
                if (!exchangeType.equals(exRateMap.get("exchangetype"))) {
                    // The message shows the label from getExchangeTypeName, so a code other than
                    // "0" or "1" appears as an empty name.
                    String tipMsg = String.format(
                            ResManager.loadKDString("%1$s，换算方式“%2$s”与系统当前设置不一致。",
                                    "BillAmountValidator_2", "mpscmm-msbd-opvalidate"),
                            bill.get(BILLNO), this.getExchangeTypeName(exchangeType));
                    this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                }
            }

            // ▶ 校验当结算币别与本位币相同时，汇率是否为1
            if (currency != null && settleCurrency != null
                    && currency.getPkValue().equals(settleCurrency.getPkValue())
                    && exchangeRate.compareTo(BigDecimal.ONE) != 0) {
                // compareTo ignores scale, so a rate of 1.0000 passes while 0.98 fails whenever
                // the two currency keys are equal.
                String tipMsg = String.format(
                        ResManager.loadKDString("%1$s，“结算币别”与“本位币”相同，汇率必须为1。",
                                "BillAmountValidator_3", "mpscmm-msbd-opvalidate"),
                        bill.get(BILLNO));
                this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
            }

            // 物料明细分录校验
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection(BILLENTRY);
            // A missing or empty entry collection skips every row check, and the zero totals are
            // still compared with the header below.
            if (entrys != null && entrys.size() > 0) {
                for (int i = 0; i < entrys.size(); i++) {
                    DynamicObject billentry = entrys.get(i);

                    // ▶ 物料不能为空
                    DynamicObject material = billentry.getDynamicObject(MATERIAL);
                    if (CommonUtils.isNull(material)) {
                        // Row numbers in messages are one-based, so entry index 0 is reported as
                        // row 1.
                        String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：“物料”不能为空。",
                                "BillAmountValidator_4", "mpscmm-msbd-opvalidate"), bill.get(BILLNO), i + 1);
                        this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                        // An entry without a material gets only this message. continue skips its
                        // other checks and also keeps its amounts out of the header totals.
                        continue;
                    }
                    // 物料
                    DynamicObject materialmasterid = null;
                    // The entry's material may point straight at bd_material or at another type
                    // whose "masterid" refers to it. In both cases materialmasterid supplies the
                    // name and number shown in later row messages.
                    if ("bd_material".equals(material.getDataEntityType().getName())) {
                        materialmasterid = material;
                    } else {
                        materialmasterid = material.getDynamicObject("masterid");
                    }
                    // 税率
                    DynamicObject taxrateid = billentry.getDynamicObject("taxrateid");
                    // 校验税率是否在业务日期有效
                    if (bizTime != null && taxrateid != null) {
                        Date activedate = taxrateid.getDate("activedate");
                        Date expdate = taxrateid.getDate("expdate");
                        // Either bound may be null and is then treated as open. Only a strictly
                        // later active date or a strictly earlier expiry date fails, so a bill
                        // date equal to either bound passes, and one a day before the active date
                        // fails.
                        if ((activedate != null && activedate.compareTo(bizTime) > 0)
                                || (expdate != null && expdate.compareTo(bizTime) < 0)) {
                            String tipMsg = String.format(ResManager.loadKDString("%1$s，“物料明细”第%2$s行：“%3$s”未在税率“%4$s”的有效日期范围内。",
                                    "BillAmountValidator_5", "mpscmm-msbd-opvalidate"), bill.get(BILLNO), i + 1, bizTimeName,
                                    taxrateid.getString("number"));
                            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                        }
                    }

                    // 数量
                    BigDecimal qty = billentry.getBigDecimal("qty");
                    // 税额
                    BigDecimal taxAmount = billentry.getBigDecimal("taxamount");
                    // 折扣额
                    BigDecimal discountAmount = billentry.getBigDecimal("discountamount");
                    // 金额
                    BigDecimal amount = billentry.getBigDecimal("amount");
                    // 价税合计
                    BigDecimal amountAndTax = billentry.getBigDecimal("amountandtax");

                    // ▶ 校验“单价”和“含税单价”的计算规则
                    BillAmountInfo amountInfo = new BillAmountInfo();
                    // The info object carries header flags, the entry's stored prices and rates,
                    // and its stored amounts, so calAmount can recompute the derived fields from
                    // them.
                    amountInfo.setInputamount(false);
                    amountInfo.setTax(bill.getBoolean("istax"));
                    amountInfo.setQty(qty);
                    amountInfo.setPrice(billentry.getBigDecimal("price"));
                    amountInfo.setPriceAndTax(billentry.getBigDecimal("priceandtax"));
                    amountInfo.setTaxRate(billentry.getBigDecimal("taxrate"));
                    amountInfo.setDiscountType(billentry.getString("discounttype"));
                    amountInfo.setDiscountRate(billentry.getBigDecimal("discountrate"));
                    amountInfo.setExChangeRate(bill.getBigDecimal("exchangerate"));
                    // Settlement precision falls back to 10 decimal places when the bill has no
                    // settlement currency. The same value rounds the header totals later.
                    amountInfo.setSettleAmtPrecision(settleAmtPrecision);
                    // 单据币别-小数位
                    int currencyAmtPrecision = currency == null ? 10 : currency.getInt("amtprecision");
                    // Bill-currency precision uses the same fallback of 10 when the bill has no
                    // currency.
                    amountInfo.setCurrencyAmtPrecision(currencyAmtPrecision);
                    // 是否是间接汇率
                    amountInfo.setIndirectExRate(ExchangeTypeEnum.isIndirectRate(exchangeType));
                    amountInfo.setAmount(amount);
                    amountInfo.setTaxAmount(taxAmount);
                    amountInfo.setDiscountAmount(discountAmount);
                    amountInfo.setAmountAndTax(amountAndTax);
                    // 金额相关字段计算服务
                    Map<String, Object> result = BillAmountHelper.calAmount(amountInfo);
                    // The standard calculation always runs first. For bills whose isintax flag is
                    // true, its result is replaced by calInTaxResult, which itself falls back to
                    // calAmount when the algorithm returns nothing. Every later check reads result
                    // by amountInfo's mapping names, so both paths must key the map the same way.
                    if (this.isInTaxBill(bill)) {
                        result = this.calInTaxResult(billentry, amountInfo);
                    }

                    // The price check runs only when ischeckpriceerror equals "true" in any letter
                    // case; an absent or different value skips it. A difference in either the
                    // price or the tax-inclusive price is enough to add the message.
                    if ("true".equalsIgnoreCase(
                            MethodParameterUtil.getValue(customparameter, PARA_ISCHECKPRICEERROR))) {
                        if (!BigDecimalUtil.equals(billentry.getBigDecimal("price"),
                                (BigDecimal) result.get(amountInfo.getProperytMappingName("PRICE")))
                                || !BigDecimalUtil.equals(billentry.getBigDecimal("priceandtax"),
                                (BigDecimal) result.get(amountInfo.getProperytMappingName("PRICEANDTAX")))) {
                            String tipMsg = String.format(
                                    ResManager.loadKDString("%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“单价”和“含税单价”计算不正确。",
                                            "BillAmountValidator_6", "mpscmm-msbd-opvalidate"),
                                    bill.get(BILLNO), i + 1, materialmasterid.get("name"), materialmasterid.get("number"));
                            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                        }
                    }

                    // ▶ 校验“金额”、“税额”和“价税合计”的计算规则
                    if (!BigDecimalUtil.equals(billentry.getBigDecimal("amount"),
                            (BigDecimal) result.get(amountInfo.getProperytMappingName("AMOUNT")))
                            || !BigDecimalUtil.equals(billentry.getBigDecimal("taxamount"),
                            (BigDecimal) result.get(amountInfo.getProperytMappingName("TAXAMOUNT")))
                            || !BigDecimalUtil.equals(billentry.getBigDecimal("amountandtax"),
                            (BigDecimal) result.get(amountInfo.getProperytMappingName("AMOUNTANDTAX")))) {
                        // Tax-inclusive bills (istax) are checked under ischeckhastaxerror, the
                        // others under ischecknotaxerror.
                        if (bill.getBoolean("istax")) {
                            // A difference in any one of amount, tax amount or amount with tax
                            // triggers this branch. The choice between the two flags follows the
                            // header's istax field, not isintax, so bills recalculated through
                            // calInTaxResult still pick their flag this way.
                            if ("true".equalsIgnoreCase(
                                    MethodParameterUtil.getValue(customparameter, PARA_ISCHECKHASTAXERROR))) {
                                this.addMessage(dataEntity,
                                        String.format(
                                                ResManager.loadKDString(
                                                        "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，含税时“金额”和“价税合计”计算不正确。",
                                                        "BillAmountValidator_7", "mpscmm-msbd-opvalidate"),
                                                bill.get(BILLNO), i + 1, materialmasterid.get("name"), materialmasterid.get("number")),
                                        ErrorLevel.Error);
                            }
                        } else if ("true"
                                .equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKNOTAXERROR))) {
                            this.addMessage(dataEntity,
                                    String.format(
                                            ResManager.loadKDString(
                                                    "%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，不含税时“金额”和“价税合计”计算不正确。",
                                                    "BillAmountValidator_8", "mpscmm-msbd-opvalidate"),
                                            bill.get(BILLNO), i + 1, materialmasterid.get("name"), materialmasterid.get("number")),
                                    ErrorLevel.Error);
                        }
                    }

                    // ▶ 校验“本位币金额”、“本位币税额”和“本位币价税合计”的计算规则
                    if ("true"
                            .equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKCURRENCYERROR))) {
                        // Compares the three base-currency fields with the recomputed ones, and
                        // only when ischeckcurrencyerror is "true"; a difference in any one of
                        // them adds a single message for the row.
                        if (!BigDecimalUtil.equals(billentry.getBigDecimal("curamount"),
                                (BigDecimal) result.get(amountInfo.getProperytMappingName("CURAMOUNT")))
                                || !BigDecimalUtil.equals(billentry.getBigDecimal("curtaxamount"),
                                (BigDecimal) result.get(amountInfo.getProperytMappingName("CURTAXAMOUNT")))
                                || !BigDecimalUtil.equals(billentry.getBigDecimal("curamountandtax"), (BigDecimal) result
                                .get(amountInfo.getProperytMappingName("CURAMOUNTANDTAX")))) {
                            String tipMsg = String.format(
                                    ResManager.loadKDString("%1$s，“物料明细”第%2$s行：物料“%3$s(%4$s)”，“金额”和“价税合计”的本位币计算不正确。",
                                            "BillAmountValidator_9", "mpscmm-msbd-opvalidate"),
                                    bill.get(BILLNO), i + 1, materialmasterid.get("name"), materialmasterid.get("number"));
                            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                        }
                    }

                    // 汇总金额，校验单据头金额是否正确
                    // 金额
                    if (billentry.getBigDecimal("amount") != null) {
                        // Totals add the stored entry values, not the recomputed ones, so a row
                        // that failed the amount check still counts at its stored value. A null
                        // field adds nothing to its total.
                        totalAmount = totalAmount.add(billentry.getBigDecimal("amount"));
                    }
                    // 税额
                    if (billentry.getBigDecimal("taxamount") != null) {
                        totalTaxAmount = totalTaxAmount.add(billentry.getBigDecimal("taxamount"));
                    }
                    // 价税合计
                    if (billentry.getBigDecimal("amountandtax") != null) {
                        totalAllAmount = totalAllAmount.add(billentry.getBigDecimal("amountandtax"));
                    }

                    // ▶ 校验“数量”、“金额”、“税额”、“折扣额”、“价税合计”方向一致性逻辑
                    if ((StatusEnum.AUDIT.getValue().equals(billStatus) || StatusEnum.SUBMIT.getValue().equals(billStatus))
                            && "true".equalsIgnoreCase(
                            MethodParameterUtil.getValue(customparameter, PARA_ISCHECKAMOUNTDIRECTION))) {
                        // The direction check applies only to bills whose status matches the audit
                        // or submit value, with its flag set to "true". A row with any of the five
                        // values null is skipped.
                        if (qty != null && taxAmount != null && discountAmount != null && amount != null
                                && amountAndTax != null) {
                            // A row is flagged when at least one value is negative and at least
                            // one is positive, and zero counts as neither. For example, qty 5 with
                            // amount -100 fails, while qty -5 with every other value negative or
                            // zero passes.
                            if ((qty.compareTo(BigDecimal.ZERO) < 0 || taxAmount.compareTo(BigDecimal.ZERO) < 0
                                    || discountAmount.compareTo(BigDecimal.ZERO) < 0
                                    || amount.compareTo(BigDecimal.ZERO) < 0
                                    || amountAndTax.compareTo(BigDecimal.ZERO) < 0)
                                    && (qty.compareTo(BigDecimal.ZERO) > 0 || taxAmount.compareTo(BigDecimal.ZERO) > 0
                                    || discountAmount.compareTo(BigDecimal.ZERO) > 0
                                    || amount.compareTo(BigDecimal.ZERO) > 0
                                    || amountAndTax.compareTo(BigDecimal.ZERO) > 0)) {
                                this.addMessage(dataEntity,
                                        String.format(
                                                ResManager.loadKDString(
                                                        "%1$s，“物料明细”第%2$s行：“数量”、“金额”、“税额”、“折扣额”、“价税合计”的方向需一致。",
                                                        "BillAmountValidator_10", "mpscmm-msbd-opvalidate"),
                                                bill.get(BILLNO), i + 1),
                                        ErrorLevel.Error);
                            }
                        }
                    }
                }
            }

            // 校验单据头合计
            if (!"sm_xssalorder".equals(bill.getDataEntityType().getName())
                    && !"pm_xspurorderbill".equals(bill.getDataEntityType().getName())) {
                // Header totals are not compared for the sm_xssalorder and pm_xspurorderbill
                // entity types, and for the others only when ischecktotalerror is "true".
                if ("true"
                        .equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKTOTALERROR))) {
                    // 因需四舍五入计算，需根据结算币别小数位重新算一次
                    totalAmount = totalAmount.setScale(settleAmtPrecision, RoundingMode.HALF_UP);
                    // Each sum is rounded HALF_UP to the settlement precision before it is
                    // compared. With precision 2, an entry sum of 10.005 becomes 10.01.
                    totalTaxAmount = totalTaxAmount.setScale(settleAmtPrecision, RoundingMode.HALF_UP);
                    totalAllAmount = totalAllAmount.setScale(settleAmtPrecision, RoundingMode.HALF_UP);

                    // A difference in any of the three header totals adds one message for the
                    // bill, whichever field it is.
                    if (!BigDecimalUtil.equals(bill.getBigDecimal("totalamount"), totalAmount)
                            || !BigDecimalUtil.equals(bill.getBigDecimal("totaltaxamount"), totalTaxAmount)
                            || !BigDecimalUtil.equals(bill.getBigDecimal("totalallamount"), totalAllAmount)) {
                        String tipMsg = String.format(ResManager.loadKDString("%1$s，单据头的金额或价税合计不正确。",
                                "BillAmountValidator_11", "mpscmm-msbd-opvalidate"), bill.get(BILLNO));
                        this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
                    }
                }
            }


        }
    }

    /**
     * 判断是否是含税录入单
     */
    private boolean isInTaxBill(DynamicObject bill) {
        // Returns false for a null bill or for an entity type without an isintax property, so such
        // bills always keep the standard calculation result.
        if (bill != null && bill.containsProperty("isintax")) {
            return bill.getBoolean("isintax");
        }
        return false;
    }

    /**
     * 按含税录入重新计算分录金额结果，计算无结果时退回常规金额计算
     */
    private Map<String, Object> calInTaxResult(DynamicObject billentry, BillAmountInfo amountInfo) {
        // Builds a result keyed by amountInfo's mapping names, so validate can read it exactly
        // like a calAmount result.
        Map<String, Object> result = new HashMap<>(16);
        // This calculation runs against the bill's own definition, with priceandtax as the changed field.
        String entityName = ((DynamicObject) billentry.getParent()).getDataEntityType().getName();
        // The algorithm receives the parent bill's entity name, the entry itself and "priceandtax"
        // as the changed field. Its returned map is read by plain entry field names.
        Map<String, Object> calc = AlgorithmHelper.entryCalculate(entityName, billentry, "priceandtax");
        if (calc == null || calc.isEmpty()) {
            // A null or empty calculation falls back to the standard result, so bills entered with
            // tax are still checked.
            return BillAmountHelper.calAmount(amountInfo);
        }
        // Each call copies one field from the calculation into result under its mapping name, and
        // the order of the calls does not matter.
        this.putMapped(result, amountInfo, "PRICE", calc, billentry, "price");
        this.putMapped(result, amountInfo, "PRICEANDTAX", calc, billentry, "priceandtax");
        this.putMapped(result, amountInfo, "AMOUNT", calc, billentry, "amount");
        this.putMapped(result, amountInfo, "TAXAMOUNT", calc, billentry, "taxamount");
        this.putMapped(result, amountInfo, "AMOUNTANDTAX", calc, billentry, "amountandtax");
        this.putMapped(result, amountInfo, "DISCOUNTAMOUNT", calc, billentry, "discountamount");
        this.putMapped(result, amountInfo, "DISCOUNTRATE", calc, billentry, "discountrate");
        this.putMapped(result, amountInfo, "CURAMOUNT", calc, billentry, "curamount");
        this.putMapped(result, amountInfo, "CURTAXAMOUNT", calc, billentry, "curtaxamount");
        this.putMapped(result, amountInfo, "CURAMOUNTANDTAX", calc, billentry, "curamountandtax");
        return result;
    }

    /**
     * Puts one calculated value into result under the mapping name for propKey. When no mapping
     * name exists the key is left out, and a later lookup for that field in validate gets null.
     */
    private void putMapped(Map<String, Object> result, BillAmountInfo amountInfo, String propKey,
                           Map<String, Object> calc, DynamicObject billentry, String srcField) {
        String mappingName = amountInfo.getProperytMappingName(propKey);
        if (mappingName == null) {
            return;
        }
        Object value = calc.get(srcField);
        if (value == null) {
            // When the calculation does not return a field, the entry's stored value is used, so
            // that field is compared with its own stored value.
            value = billentry.getBigDecimal(srcField);
        }
        result.put(mappingName, value);
    }

    /**
     * 获取换算方式名称
     */
    private String getExchangeTypeName(String exchangeType) {
        // Maps "0" to the direct-rate label and "1" to the indirect-rate label. Any other value,
        // null included, gives an empty string.
        if ("0".equals(exchangeType)) {
            return ResManager.loadKDString("直接汇率", "BillAmountValidator_14", "mpscmm-msbd-opvalidate");
        } else if ("1".equals(exchangeType)) {
            return ResManager.loadKDString("间接汇率", "BillAmountValidator_15", "mpscmm-msbd-opvalidate");
        } else {
            return "";
        }
    }

    // 组织职能
    public static String PARA_ORGFUNCTION = "orgfunction";
    // 是否校验单价和含税单价
    public static String PARA_ISCHECKPRICEERROR = "ischeckpriceerror";
    // 是否校验金额、税额和价税合计（不含税）
    public static String PARA_ISCHECKNOTAXERROR = "ischecknotaxerror";
    // 是否校验金额、税额和价税合计（含税）
    public static String PARA_ISCHECKHASTAXERROR = "ischeckhastaxerror";
    // 是否校验本位币金额、税额和价税合计
    public static String PARA_ISCHECKCURRENCYERROR = "ischeckcurrencyerror";
    // 是否校验总金额、总税额和总价税合计
    public static String PARA_ISCHECKTOTALERROR = "ischecktotalerror";
    // 是否校验数量、金额、税额、折扣额、价税合计方向一致性
    public static String PARA_ISCHECKAMOUNTDIRECTION = "ischeckamountdirection";
}
