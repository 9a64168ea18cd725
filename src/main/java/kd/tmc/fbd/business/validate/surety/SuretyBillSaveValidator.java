/*
 * Validates surety bills on save and fills derived fields. For each bill, validate first checks
 * the rate fields against the interest type and revenue way. It then totals the entry surety
 * amounts, rounded to the currency precision, against surplusamount, unless the save is an import.
 * Next it checks the fields stage revenue needs and derives expiredate from term, or term from the
 * dates. Only afterwards does it copy basis and interesttype from the product factory and reset
 * surplusamount to amount. Those checks therefore see the values the bill had before this save's
 * writes.
 */
package kd.tmc.fbd.business.validate.surety;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbd.common.enums.RevenueWayEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金管理-保存校验
 */
public class SuretyBillSaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        //单据日期
        selector.add("bizdate");
        //到期日期
        selector.add("expiredate");
        //利率类型
        selector.add("interesttype");
        //收益方式
        selector.add("revenueway");
        //收益方案
        selector.add("revenueplan");
        //定期利率
        selector.add("interestrate");
        //参考利率
        selector.add("referencerate");
        //计息基准
        selector.add("basis");
        //活期利率
        selector.add("demandrate");

        //保证金金额
        selector.add("amount");
        //债务信息分录
        selector.add("entry");
        //币种
        selector.add("currency");
        //组织
        selector.add("org");
        //剩余金额
        selector.add("surplusamount");
        //占用保证金金额
        selector.add("entry.suretyamount");
        //债务金额(原币)
        selector.add("entry.creditamount");
        //债务来源单据编号
        selector.add("entry.debtbillno");
        selector.add("entry.debtcurrency");
        selector.add("entry.creditcurrency");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject suretyBill = extendData.getDataEntity();
            //校验利率类型为固定利率，或浮动时，候选利率必填
            checkMustInputByInterestType(extendData, suretyBill);
            //校验债务占用总额
            DynamicObjectCollection entries = suretyBill.getDynamicObjectCollection("entry");
            DynamicObject currency = suretyBill.getDynamicObject("currency");
            // Running total of the rounded surety amounts; stays zero when there are no entries or
            // all amounts are empty.
            BigDecimal totalSuretyAmt = Constants.ZERO;
            for (DynamicObject entry : entries) {
                BigDecimal suretyAmount = entry.getBigDecimal("suretyamount");
                // Empty surety amounts are skipped and add nothing to the total.
                if (EmptyUtil.isEmpty(suretyAmount))
                    continue;
                // Each amount is rounded HALF_UP to the currency's amtprecision before summing, or
                // to 6 places with no currency; with precision 2, 100.005 and 50.004 add as 100.01
                // + 50.00 = 150.01.
                int amtPrecision = EmptyUtil.isEmpty(currency) ? 6 : currency.getInt("amtprecision");
                totalSuretyAmt = totalSuretyAmt.add(suretyAmount.setScale(amtPrecision, RoundingMode.HALF_UP));
            }
            // Presence of the importtag_of_datasource option variable marks an import save, and
            // then the total is not compared with the surplus.
            boolean isImport = getOption().getVariables().containsKey("importtag_of_datasource");
            // The surplus must be at least the total, so equality passes: surplus 150.01 against
            // total 150.01 is fine, against 150.02 it fails. The surplus read here is the stored
            // value, before it is reset to amount further down.
            if (!isImport && suretyBill.getBigDecimal("surplusamount").compareTo(totalSuretyAmt) < 0) {
                this.addErrorMessage(extendData, ResManager.loadKDString("债务占用保证金金额合计必须小于等于剩余金额。",
                        "SuretyBillSaveValidator_1", "tmc-fbd-business"));
            }
            // 校验收益方式是否填写对
            if (RevenueWayEnum.STAGE.getValue().equals(suretyBill.getString("revenueway"))) {
                if (EmptyUtil.isEmpty(suretyBill.getString("interesttype"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,利率类型不能为空。",
                            "SuretyBillSaveValidator_2", "tmc-fbd-business"));
                }

                if (EmptyUtil.isEmpty(suretyBill.getString("revenueplan"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,收益方案不能为空。",
                            "SuretyBillSaveValidator_3", "tmc-fbd-business"));
                }

                if (EmptyUtil.isEmpty(suretyBill.getString("basis"))) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("当收益方式为固定频率收益时,计息基准不能为空。",
                            "SuretyBillSaveValidator_4", "tmc-fbd-business"));
                }
            }

            // Nothing is derived without intdate. When term is filled it wins and expiredate is
            // recomputed from it, replacing any entered date. Otherwise an entered expiredate must
            // be later than intdate, and term is derived from the two.
            if (EmptyUtil.isNoEmpty(suretyBill.getDate("intdate"))) {
                if (EmptyUtil.isNoEmpty(suretyBill.getString("term"))) {
                    calExpireDate(suretyBill.getString("term"), DateUtils.truncateDate(suretyBill.getDate("intdate")), suretyBill);
                } else if (EmptyUtil.isNoEmpty(suretyBill.getDate("expiredate"))) {
                    Date expireDate = DateUtils.truncateDate(suretyBill.getDate("expiredate"));
                    Date intDate = DateUtils.truncateDate(suretyBill.getDate("intdate"));
                    // Both dates are truncated first, so an expiry on the same day as intdate also
                    // fails.
                    if (expireDate.compareTo(intDate) <= 0) {
                        this.addErrorMessage(extendData, ResManager.loadKDString("到期日期必须大于保证金起息日。",
                                "SuretyBillEdit_9", "tmc-fbd-formplugin"));
                    } else {
                        calTermDate(intDate, expireDate, suretyBill);
                    }
                }
            }

            // The factory's basis and ratetype overwrite the bill's basis and interesttype. The
            // checks above, including checkMustInputByInterestType, have already run on the bill's
            // own values.
            if (EmptyUtil.isNoEmpty(suretyBill.getDynamicObject("productfactory"))) {
                Optional.ofNullable(suretyBill.getDynamicObject("productfactory")).ifPresent(factory -> {
                    suretyBill.set("basis", factory.getString("basis"));
                    suretyBill.set("interesttype", factory.getString("ratetype"));
                });
            }

            // surplusamount is set to amount on every save where amount is not empty, replacing
            // whatever was stored.
            if (EmptyUtil.isNoEmpty(suretyBill.getBigDecimal("amount"))) {
                suretyBill.set("surplusamount", suretyBill.getBigDecimal("amount"));
            }
        }
    }

    /**
     * 校验利率类型为固定利率，或浮动时，候选利率必填；有收益且无到期日时活期利率必填
     */
    private void checkMustInputByInterestType(ExtendedDataEntity extendData, DynamicObject suretyBill) {
        // Fixed and floating rates are required only when an expiry date exists; an interest type
        // that is neither FIXED nor FLOAT adds no rate message.
        String intType = suretyBill.getString("interesttype");
        Date expireDate = suretyBill.getDate("expiredate");
        if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)) {//固定利率
            BigDecimal depositRate = suretyBill.getBigDecimal("interestrate");
            if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isEmpty(depositRate)) {
                this.addErrorMessage(extendData, ResManager.loadKDString("定期利率（%）不能为空。",
                        "SuretyBillSaveValidator_5", "tmc-fbd-business"));
            }
        } else if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), intType)) {//浮动
            DynamicObject referRate = suretyBill.getDynamicObject("referencerate");
            if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isEmpty(referRate)) {
                this.addErrorMessage(extendData, ResManager.loadKDString("参考利率不能为空。",
                        "SuretyBillSaveValidator_6", "tmc-fbd-business"));
            }
        }
        String revenueWay = suretyBill.getString("revenueway");
        // Any revenue way other than NOREVENUE's value, with no expiry date, needs a demand rate.
        if(!RevenueWayEnum.NOREVENUE.getValue().equals(revenueWay)) {
            if (EmptyUtil.isEmpty(expireDate) && EmptyUtil.isEmpty(suretyBill.getBigDecimal("demandrate"))) {
                this.addErrorMessage(extendData, ResManager.loadKDString("活期利率不能为空。",
                        "SuretyBillSaveValidator_7", "tmc-fbd-business"));
            }
        }
    }



    private void calTermDate(Date intDate, Date expiredate, DynamicObject suretyBill) {
        // Stores the term that TermHelper computes from the two truncated dates; the caller calls
        // this only when expiry is after intdate.
        suretyBill.set("term", TermHelper.getTerm_ymd(intDate, expiredate));
    }

    private void calExpireDate(String term, Date intDate, DynamicObject suretyBill) {
        // Replaces expiredate with the date TermHelper derives from the term and the truncated
        // intdate. On this path the result is not compared with intdate.
        suretyBill.set("expiredate", TermHelper.getDateByBaseDate4ymd(term, intDate));
    }

}
