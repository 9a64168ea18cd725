/*
 * Rebuilds the planned revenue of a surety bill: with the stage revenue way, an interest date, an
 * expiry date and a revenue plan (the scheme's period), the entry "revenueentry" gets one row per
 * revenue date (revenuedate) with the interest of the amount over its period (revenueamount);
 * any other revenue way empties the entry. The bill is then saved.
 */
package kd.tmc.fbd.common.helper;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.common.enums.RevenueWayEnum;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.PlanCallStragetyFactory;

public class RevenuePlanCalHelper {

    public static void calRevenuePlan(Long billId, String entityName, Map<String, String> variables) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, entityName, "");
        if (bill == null) {
            return;
        }
        DynamicObjectCollection revenueEntry = bill.getDynamicObjectCollection("revenueentry");
        revenueEntry.clear();
        Date intDate = bill.getDate("intdate");
        Date expireDate = bill.getDate("expiredate");
        if (RevenueWayEnum.STAGE.getValue().equals(bill.getString("revenueway"))
                && !EmptyUtil.isAnyoneEmpty(intDate, expireDate, bill.getString("revenueplan"))) {
            RepaySchemeInfo scheme = new RepaySchemeInfo();
            scheme.setRepayScheme(RepaySchemeEnum.getByValue(bill.getString("revenueplan")));
            RepayPlanCallRequest request = new RepayPlanCallRequest().setBeginDate(intDate).setEndDate(expireDate).setSchemeInfo(scheme);
            Date begin = intDate;
            for (PlanCallResult plan : PlanCallStragetyFactory.createRevenuePlanCallStragety().createPlan(request)) {
                IntBillInfo interest = SuretyIntCalcHelper.calcInt(bill, bill.getBigDecimal("amount"), begin, plan.getBizDate());
                DynamicObject row = revenueEntry.addNew();
                row.set("revenuedate", plan.getBizDate());
                row.set("revenueamount", interest == null ? null : interest.getAmount());
                begin = plan.getBizDate();
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }
}
