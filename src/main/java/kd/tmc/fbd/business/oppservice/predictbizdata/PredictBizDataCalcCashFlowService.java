/*
 * Computes the cash flow of each predicted business record, using the calculator that
 * CashFlowCalculateServiceFactory returns for the record's biztype.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbd.business.oppservice.predictbizdata.service.CashFlowCalculateServiceFactory;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @Description: 预测业务数据现金流计算服务
 */
public class PredictBizDataCalcCashFlowService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject predictBizData : dataEntities) {
            String bizType = predictBizData.getString("biztype");
            // A calculator is looked up for every record, so records of different business types
            // in one batch each get their own calculation.
            CashFlowCalculateServiceFactory.getCashFlowCalculate(bizType).execute(predictBizData);
        }
    }
}
