/*
 * Fills a prediction business record's cash-flow entries in a fixed order: principal flows, then
 * rate adjustment records, then interest flows, then cash flow items copied from header fields
 * onto the entry rows. Subclasses supply the three calculations and the names of the two header
 * fields that hold principal cash items. Because execute is final, every subclass runs this order,
 * and the cash items are filled last so they reach rows the calculations have just rebuilt.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractCashFlowCalculateService {

    /**
     * Interest is calculated after the rate adjustment records, so a subclass's interest step can
     * rely on that entry already being refreshed.
     */
    public final void execute(DynamicObject predictBizData) {
        this.calculatePrincipalCashFlow(predictBizData);

        this.calculateRateAdjustRecord(predictBizData);

        this.calculateInterestCashFlow(predictBizData);

        this.fillCashItem(predictBizData);
    }

    /**
     * Interest rows all take the header "instcashitem" value, while each principal row picks its
     * header field by its isinitcashflow flag. If that header item is empty, the row keeps
     * whatever cash item it already had.
     */
    private void fillCashItem(DynamicObject predictBizData) {
        this.fillEntryCashItem(predictBizData,"instcashitem","incashflowtentry","incashitem");

        String capCashItemFieldName = getCapCashItemFieldName(predictBizData);
        String initCapCashItemFieldName = getInitCapCashItemFieldName(predictBizData);

        DynamicObjectCollection entry = predictBizData.getDynamicObjectCollection("capcashflowentry");
        if(EmptyUtil.isEmpty(entry)){
            return;
        }

        for (DynamicObject row : entry) {
            boolean isInitCashFlow = row.getBoolean("isinitcashflow");
            // In the finance subclass, for example, the initial row flagged true takes
            // "inwardcashitem" and repayment rows take "outcashitem"; deposit and invest
            // subclasses return the reverse.
            String headFieldName = isInitCashFlow ? initCapCashItemFieldName : capCashItemFieldName;
            DynamicObject cashItem = predictBizData.getDynamicObject(headFieldName);
            if (EmptyUtil.isNoEmpty(cashItem)){
                row.set("capcashitem",cashItem);
            }
        }
    }

    /**
     * Sets the same header object on every row of the named entry, and does nothing when the entry
     * or the header item is empty.
     */
    private void fillEntryCashItem(DynamicObject predictBizData, String headItemName, String entryName,String entryItemName) {
        DynamicObjectCollection entry = predictBizData.getDynamicObjectCollection(entryName);
        DynamicObject cashItem = predictBizData.getDynamicObject(headItemName);
        if (EmptyUtil.isEmpty(entry) || EmptyUtil.isEmpty(cashItem)){
            return;
        }
        for (DynamicObject row : entry) {
            row.set(entryItemName,cashItem);
        }
    }

    /**
     * 计算本金现金流
     * @param predictBizData
     */
    protected abstract void calculatePrincipalCashFlow(DynamicObject predictBizData);

    /**
     * 计算利率调整记录
     * @param predictBizData
     */
    protected abstract void calculateRateAdjustRecord(DynamicObject predictBizData);

    /**
     * 计算利息现金流
     * @param predictBizData
     */
    protected abstract void calculateInterestCashFlow(DynamicObject predictBizData);

    /**
     * 获取本金现金流勾选的现金流量项目
     * @param predictBizData
     * @return
     */
    protected abstract String getCapCashItemFieldName(DynamicObject predictBizData);

    /**
     * 获取初始现金流勾选的现金流量项目
     * @param predictBizData
     * @return
     */
    protected abstract String getInitCapCashItemFieldName(DynamicObject predictBizData);


}
