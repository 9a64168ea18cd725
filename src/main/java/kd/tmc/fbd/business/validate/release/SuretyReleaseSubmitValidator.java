/*
 * Checks a surety release bill before submit, bill by bill. getSelector lists every field and
 * entry column that validate later reads from the entity. A bill must reference a surety deposit,
 * and its amount must match the total. With revenue, the release amount plus the actual revenue
 * must equal the total, and the bill is also checked for remaining interest and for submitted
 * settlement records. The release date is checked against the deposit's last interest date, the
 * last release date and the interest start date. The bill is also blocked by other unaudited
 * release bills for the same deposit, capped by the releasable amount, and its letter-of-credit
 * entries are checked through SuretyBillHelper.checkInApply.
 */
package kd.tmc.fbd.business.validate.release;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbd.common.helper.SuretyHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ReleaseSourceEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 保证金存出提交校验器
 */
public class SuretyReleaseSubmitValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // The base selector is extended, not replaced, so the parent's fields stay loaded
        // alongside these.
        List<String> selector = super.getSelector();
        selector.add("suretybill");
        selector.add("surplusamount");
        selector.add("amount");
        selector.add("totalamount");
        selector.add("lastreleasedate");
        selector.add("releasedate");
        selector.add("isrevenue");
        selector.add("realrevenue");
        selector.add("releasetype");
        selector.add("releasesource");
        selector.add("entry");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject releaseBill = extendData.getDataEntity();
            DynamicObject suretyF7 = releaseBill.getDynamicObject("suretybill");
            if (EmptyUtil.isEmpty(suretyF7)) {
                addErrorMessage(extendData, ResManager.loadKDString("存款单号不能为空。", "SuretyReleaseSubmitValidator_0", "tmc-fbd-business"));
                continue;
            }
            Date releaseDate = releaseBill.getDate("releasedate");
            BigDecimal releaseAmount = releaseBill.getBigDecimal("amount");
            BigDecimal totalAmount = releaseBill.getBigDecimal("totalamount");

            // With revenue, amount plus realrevenue must equal totalamount, for example 1000 + 20
            // = 1020; without revenue, the later branch requires amount itself to equal
            // totalamount.
            boolean isRevenue = releaseBill.getBoolean("isrevenue");
            if (isRevenue) {
                BigDecimal realRevenue = releaseBill.getBigDecimal("realrevenue");
                BigDecimal sum = releaseAmount.add(realRevenue);
                if (EmptyUtil.isEmpty(realRevenue)) {
                    addErrorMessage(extendData, ResManager.loadKDString("请填写“实际收益”。", "SuretyReleaseSubmitValidator_1", "tmc-fbd-business"));
                } else {
                    // compareTo is used rather than equals, so values that differ only in scale,
                    // such as 1020.00 and 1020, count as equal.
                    if (sum.compareTo(totalAmount) != 0) {
                        addErrorMessage(extendData, ResManager.loadKDString("获取收益时，存出金额与实际收益之和应等于合计金额，请检查。", "SuretyReleaseSubmitValidator_10", "tmc-fbd-business"));
                    } else if (ReleaseSourceEnum.isSurety(releaseBill.getString("releasesource"))) {
                        IntBillInfo intBill = SuretyHelper.calcReleaseIntNew(releaseBill);
                        if (intBill == null || intBill.getDetails() == null || EmptyUtil.isEmpty(intBill.getAmount())) {
                            addErrorMessage(extendData, ResManager.loadKDString("获取收益时，保证金存出单无剩余收益可以获取。", "SuretyReleaseSubmitValidator_2", "tmc-fbd-business"));
                        }
                    }
                }
                // 是否有引用当前保证金的收益/预提记录在流程中
                QFilter qFilter = new QFilter("sourcebillid", "=", suretyF7.getPkValue())
                        .and("billstatus", "=", BillStatusEnum.SUBMIT.getValue());
                // Looks up settlement/accrual bills that name this deposit as their source and are
                // still submitted; their bill numbers are joined with commas into the message, for
                // example "A,B".
                DynamicObjectCollection settleInts = QueryServiceHelper.query("fbd_surety_settleint", "billno", qFilter.toArray());
                if (EmptyUtil.isNoEmpty(settleInts)) {
                    String billNos = settleInts.stream().map(d -> d.getString("billno")).collect(Collectors.joining(","));
                    addErrorMessage(extendData, ResManager.loadKDString("当前保证金存在流程中的收益/预提记录“%s”，请先处理。", "SuretyReleaseSubmitValidator_12", "tmc-fbd-business", billNos));
                }
            } else if (releaseAmount.compareTo(totalAmount) != 0) {
                addErrorMessage(extendData, ResManager.loadKDString("存出金额必须等于合计金额，请检查。", "SuretyReleaseSubmitValidator_11", "tmc-fbd-business"));
            }

            // 查询保证金本身
            DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill", "endinstdate,intdate", new QFilter[]{new QFilter("id", "=", suretyF7.getPkValue())});
            // The check runs only when the deposit has an endinstdate; compareTo < 0 rejects a
            // release date before that date, and an equal date passes.
            Optional.ofNullable(suretyBill.getDate("endinstdate")).ifPresent(endInstDate -> {
                if (releaseDate.compareTo(endInstDate) < 0) {
                    addErrorMessage(extendData, ResManager.loadKDString("存出日期需等于或晚于上次收益日。", "SuretyReleaseSubmitValidator_8", "tmc-fbd-business"));
                }
            });
            // 保证金单下已有未审核的存出单数据,不能提交
            QFilter qFilter = new QFilter("suretybill", "=", suretyF7.getPkValue());
            // Audited bills are excluded, so only release bills still in process for this deposit
            // count.
            qFilter.and("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // The bill itself is excluded, so a resubmitted bill is not blocked by its own saved
            // record.
            qFilter.and("id", "!=", releaseBill.getPkValue());
            boolean exists = TmcDataServiceHelper.exists("fbd_suretyreleasebill", qFilter.toArray());
            if (exists) {
                addErrorMessage(extendData, ResManager.loadKDString("保证金单下存在流程中的存出单记录未处理，不能提交。", "SuretyReleaseSubmitValidator_3", "tmc-fbd-business"));
            }

            BigDecimal surplusAmount = releaseBill.getBigDecimal("surplusamount");
            // An amount equal to surplusamount passes; only an amount above it fails.
            if (releaseAmount.compareTo(surplusAmount) > 0) {
                addErrorMessage(extendData, ResManager.loadKDString("存出金额不允许超过可存出金额。", "SuretyReleaseSubmitValidator_4", "tmc-fbd-business"));
            }
            // 校验最后存出时间不能大于存出时间
            Optional.ofNullable(releaseBill.getDate("lastreleasedate")).ifPresent(lastDate -> {
                // The check is skipped when no previous release date exists; a release on the same
                // day passes.
                if (releaseDate.compareTo(lastDate) < 0) {
                    addErrorMessage(extendData, ResManager.loadKDString("存出日期需大于或等于上次存出时间。", "SuretyReleaseSubmitValidator_6", "tmc-fbd-business"));
                }
            });
            // 校验当前存出日期不能小于存款起息日
            if (releaseDate.compareTo(suretyF7.getDate("intdate")) < 0) {
                addErrorMessage(extendData, ResManager.loadKDString("存出日期需等于或晚于起息日。", "SuretyReleaseSubmitValidator_9", "tmc-fbd-business"));
            }
            // 存款对应的保证金申请单校验
            String msg = SuretyBillHelper.checkInApply(releaseBill.getDynamicObjectCollection("entry").stream()
                    .filter(f -> DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(f.getString("debttype")))
                    .map(o -> o.getLong("debtbillid")).collect(Collectors.toSet()));
            // Only entry rows whose debttype is the letter-of-credit value send their debtbillid,
            // as a set; a non-null result becomes this bill's error text.
            if (msg != null) {
                addErrorMessage(extendData, msg);
            }
        }

    }
}
