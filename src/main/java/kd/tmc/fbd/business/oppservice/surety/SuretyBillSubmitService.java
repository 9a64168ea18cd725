/*
 * Prepares surety bills on submit in the same way as on save, and also records the submitted
 * amount as initamount. Each bill's institution name, available balance and dates are normalised.
 * Surety-flag changes are gathered into on/off maps during the loop and written back in one batch.
 * beforeCommit recalculates the revenue plan per bill. initamount is the base that the append
 * audit later adds audited append amounts to.
 */
package kd.tmc.fbd.business.oppservice.surety;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbd.common.enums.PartyTypeEnum;
import kd.tmc.fbd.common.helper.RevenuePlanCalHelper;
import kd.tmc.fbd.common.helper.SuretyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>担保单 提交服务</p>
 */
public class SuretyBillSubmitService extends AbstractTmcBizOppService {


    /**
     * Resolves to "entry_credit.creditbillid", the dotted path of the credit bill id inside the
     * entry_credit entry.
     */
    private static final String CREDIT_ID_PROP = String.join(".","entry_credit", "creditbillid");


    /**
     * Declares the fields read by process, SuretyHelper and the revenue-plan calculation. The list
     * matches the save service.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("suretybill");
        selector.add("surplusamount");
        selector.add("amount");
        selector.add("finorginfo");
        selector.add("finorgother");
        selector.add("investorgtype");
        selector.add("intdate");
        selector.add("expiredate");
        selector.add("entry_credit");
        selector.add("investvarieties");
        selector.add("creditbillid");
        selector.add("debtbillid");
        selector.add("debttype");
        selector.add("entry");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {
        // These on/off maps are filled per bill by writeBackIsSurety and consumed once by
        // writeBackToDB after the loop.
        Map<String,List<Long>> isSuretyOnMap = new HashMap<>(16);
        Map<String,List<Long>> isSuretyOffMap = new HashMap<>(16);
        for(DynamicObject suretyBill:dynamicObjects){
            String investOrgType = suretyBill.getString("investorgtype");
            // 编辑保存，从金融机构信息取值
            if(!PartyTypeEnum.fbd_other.getValue().equals(investOrgType)){
                DynamicObject finOrgInfo = suretyBill.getDynamicObject("finorginfo");
                if(EmptyUtil.isNoEmpty(finOrgInfo)){
                    suretyBill.set("finorgother", finOrgInfo.getString("name"));
                }
            }
            // 可用余额=担保金额
            suretyBill.set("surplusamount", suretyBill.getBigDecimal("amount"));
            // 提交,担保生效日期、担保到期日期值处理，取年-月-日
            suretyBill.set("intdate", DateUtils.truncateDate(suretyBill.getDate("intdate")));
            // Both dates lose their time part, so comparisons by day are not affected by the hour
            // entered.
            suretyBill.set("expiredate", DateUtils.truncateDate(suretyBill.getDate("expiredate")));
            // Records the amount at submit time as initamount. SuretyAppendAuditService later sets
            // amount to initamount plus all audited append amounts, so a submitted 1000 with
            // audited appends of 200 becomes 1200.
            suretyBill.set("initamount",suretyBill.getBigDecimal("amount"));
            // 收集是否担保状态，批量处理
            SuretyHelper.writeBackIsSurety(suretyBill,isSuretyOnMap,isSuretyOffMap);
        }
        // One batch write for all bills, only after the loop has filled both maps.
        SuretyHelper.writeBackToDB(isSuretyOnMap,isSuretyOffMap);
        // Passes the whole batch with the flag true, after the database write-back.
        SuretyHelper.writeBackToBizBill(dynamicObjects,true);
    }

    /**
     * Runs after process, so the revenue plan is computed from the normalised dates and amounts of
     * each bill.
     */
    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        for (DynamicObject dataEntity : dataEntities) {
            Long suretyBillId  = dataEntity.getLong("id");
            RevenuePlanCalHelper.calRevenuePlan(suretyBillId,"fbd_suretybill",operationVariable);
        }
    }
}
