/*
 * Maps a business type string to a new cash-flow calculation service on every call. Finance and
 * corporate lending types share the finance service, and deposit and invest types get their own.
 * Any other type throws IllegalArgumentException with a localized message that includes the type.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata.service;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbd.common.enums.PredictBizTypeEnum;

public class CashFlowCalculateServiceFactory {


    public static AbstractCashFlowCalculateService getCashFlowCalculate(String bizType) {
        AbstractCashFlowCalculateService cashFlowCalculateService;
        // The predicates are tested in this order, so a type matching more than one gets the first
        // service that fits.
        if (PredictBizTypeEnum.isFinanceType(bizType) || PredictBizTypeEnum.isCorLend(bizType)) {
            cashFlowCalculateService = new FinanceBizCashFlowCalculateService();
        } else if (PredictBizTypeEnum.isDepositBiz(bizType)) {
            cashFlowCalculateService = new DepositBizCashFlowCalculateService();
        } else if (PredictBizTypeEnum.isInvestBiz(bizType)) {
            cashFlowCalculateService = new InvestBizCashFlowCalculateService();
        } else {
            throw new IllegalArgumentException(ResManager.loadKDString("未知的业务类型: %s",
                    "CashFlowCalculateServiceFactory_0", "tmc-fbd-business"
                    , bizType));
        }
        return cashFlowCalculateService;
    }
}
