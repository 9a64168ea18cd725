/*
 * Prepares surety bills on save. Each bill gets its display institution name filled, its available
 * balance reset to the surety amount and its dates cut to the day. The loop also gathers
 * surety-flag changes into two maps, and these are written back in one batch after it.
 * beforeCommit then recalculates each bill's revenue plan, after process has changed the bill
 * fields.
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
 * <p>担保单 保存服务</p>
 */
public class SuretyBillSaveService extends AbstractTmcBizOppService {

    /**
     * Declares every field that process, SuretyHelper and the revenue-plan calculation read,
     * including the credit and debt entry fields used by the write-back helpers.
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
        // SuretyHelper.writeBackIsSurety fills these on/off maps of string keys to id lists during
        // the loop. writeBackToDB then uses them after the loop, so the database is written once
        // for the whole batch rather than once per bill.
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
            // 担保生效日期、担保到期日期值处理，取年-月-日
            suretyBill.set("intdate", DateUtils.truncateDate(suretyBill.getDate("intdate")));
            // Truncation drops the time part, so for example a value at 15:30 on a day becomes
            // midnight of that day. The expiry date is treated the same way as the start date.
            suretyBill.set("expiredate", DateUtils.truncateDate(suretyBill.getDate("expiredate")));
            // 收集是否担保状态，批量处理
            SuretyHelper.writeBackIsSurety(suretyBill,isSuretyOnMap,isSuretyOffMap);
        }
        // Runs only after every bill has been collected into the maps.
        SuretyHelper.writeBackToDB(isSuretyOnMap,isSuretyOffMap);
        // Passes the whole batch with the flag true, after the database write-back above.
        SuretyHelper.writeBackToBizBill(dynamicObjects,true);
    }

    /**
     * Uses operationVariable from the base service and each bill's id, one calculation per bill.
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
