/*
 * Prepares each predicted business record for saving and then computes its cash flow. First it
 * clears values that do not apply to the record's rate type and repayment way. It then clears the
 * field groups that do not apply to investment or corporate-lending types. Finally it runs the
 * biztype's cash-flow calculator, except for operating types. The clearing always comes before the
 * calculation, so the calculator works on the cleaned record.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbd.business.oppservice.predictbizdata.service.CashFlowCalculateServiceFactory;
import kd.tmc.fbd.common.enums.PredictBizTypeEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 预测业务数据保存服务：清理不适用的字段值并计算现金流
 */
public class PredictBizDataSaveService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject predictBizData : dataEntities) {
            //隐藏字段值清理
            clearHideFieldsValue(predictBizData);

            // biztype is read once and drives both the type-specific clearing and the choice of
            // calculator.
            String bizType = predictBizData.getString("biztype");
            //理财类，清理调息及还款相关字段
            if(PredictBizTypeEnum.isInvestType(bizType)) {
                // Runs after clearHideFieldsValue has already used repaymentway, so blanking it
                // here does not change which plan fields were kept above.
                doInvestService(predictBizData);
            } else if(PredictBizTypeEnum.isCorLend(bizType)) {
                doCorLendService(predictBizData);
            }

            //不存在计提现金流服务
            if(PredictBizTypeEnum.isOperateType(bizType)) {
                // Operating types still get the field clearing above and only skip the cash-flow
                // step.
                continue;
            }

            //调用计算现金流的服务
            CashFlowCalculateServiceFactory
                    .getCashFlowCalculate(bizType)
                    .execute(predictBizData);
        }
    }

    /**
     * Investment records carry no rate adjustment, repayment schedule or fixed rate, so those
     * fields are set to null, an empty string or zero.
     */
    private void doInvestService(DynamicObject predictBizData) {
        predictBizData.set("rateadjustdate", null);
        predictBizData.set("rateadjustcycletype", "");
        predictBizData.set("rateadjustcycle", null);

        predictBizData.set("repaymentway", "");
        predictBizData.set("stageplan", null);
        predictBizData.set("interestsettledplan", null);

        predictBizData.set("fixrate", 0);
    }

    /**
     * Corporate-lending records drop planned revenue and profit scheme; the other business types
     * keep them.
     */
    private void doCorLendService(DynamicObject predictBizData) {
        predictBizData.set("planrevenue", 0);
        predictBizData.set("profitscheme", null);
    }

    /**
     * 隐藏字段无值要清理，避免隐藏字段赋值时导致的问题
     *
     * @param predictBizData
     */
    private void clearHideFieldsValue(DynamicObject predictBizData) {
        //利率
        String rateType = predictBizData.getString("ratetype");
        // A fixed rate clears every floating-rate input (reference rate, base point, sign and
        // adjustment cycle). Any other rate type zeroes fixrate instead.
        if (InterestTypeEnum.isFixed(rateType)) { //固定利率
            predictBizData.set("referencerate", null);
            predictBizData.set("basepoint", 0);
            predictBizData.set("symbol", "");
            predictBizData.set("rateadjustcycletype", "");
            predictBizData.set("rateadjustcycle", 0);
            predictBizData.set("rateadjustdate", null);
        } else { //非固定利率
            predictBizData.set("fixrate", 0);
        }
        String repaymentWay = predictBizData.getString("repaymentway");
        // An empty repayment way leaves both stageplan and interestsettledplan untouched.
        if (EmptyUtil.isNoEmpty(repaymentWay)) {
            List<String> repaymentWayList = Arrays.asList(RepaymentWayEnum.dqhblsbq.getValue(),
                    RepaymentWayEnum.dqhbdqhx.getValue(),
                    RepaymentWayEnum.dbdx.getValue(),
                    RepaymentWayEnum.debx.getValue(),
                    RepaymentWayEnum.debj.getValue());
            // stageplan survives only for the five listed ways. For example, bqhbdqhx is not
            // listed, so its stageplan is cleared.
            if (!repaymentWayList.contains(repaymentWay)) {
                predictBizData.set("stageplan", null);
            }
            repaymentWayList = Arrays.asList(RepaymentWayEnum.bqhbdqhx.getValue(),
                    RepaymentWayEnum.dqhbdqhx.getValue());
            // interestsettledplan survives only for bqhbdqhx and dqhbdqhx. dqhbdqhx appears in
            // both lists, so it keeps both plans, while bqhbdqhx keeps only this one.
            if (!repaymentWayList.contains(repaymentWay)) {
                predictBizData.set("interestsettledplan", null);
            }
        }
    }

}
