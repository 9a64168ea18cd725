/*
 * Validates a predicted cash-flow base record on save. The checks depend on its business type.
 * Finance and corporate-lending types must have their floating-rate details filled in. Operating
 * types must have at least one capital cash-flow row. Every type then has its cash-flow entry
 * dates checked against the record's start and end dates. Each failed rule adds an error message
 * rather than throwing.
 */
package kd.tmc.fbd.business.validate.predictbizdata;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbd.common.enums.PredictBizTypeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description   预计现金流基础信息新增/修改时单据校验器
 */
public class PredictBizDataSaveValidator extends AbstractTmcBizOppValidator {


    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException{
        for(ExtendedDataEntity extendedDataEntity : dataEntity){
            String bizType = extendedDataEntity.getDataEntity().getString("biztype");
            // Types that are neither finance, corporate lending nor operating get no field check
            // here, only the date-range check below.
            if (PredictBizTypeEnum.isFinanceType(bizType)|| PredictBizTypeEnum.isCorLend(bizType)) {
                validateFinanceData(extendedDataEntity);
            } else if(PredictBizTypeEnum.isOperateType(bizType)){
                this.validateCashFlowEntry(extendedDataEntity);
            }

            // Operating types check capcashflowentry rows by capdate. All other types, finance
            // included, check etccashflowentry rows by etcdate.
            if(PredictBizTypeEnum.isOperateType(bizType)){
                this.validateEtcCashFlowData(extendedDataEntity, "capcashflowentry", "capdate");
            }else {
                this.validateEtcCashFlowData(extendedDataEntity, "etccashflowentry", "etcdate");
            }
        }
    }

    /**
     * 校验利率浮动基点及利率重置周期
     * */
    private void validateFinanceData(ExtendedDataEntity extendedDataEntity) {
        // Both checks run independently, so one record can collect both errors.
        validateSignFields(extendedDataEntity);
        validateRateAdjustCycle(extendedDataEntity);
    }

    /**
     * 校验利率浮动符号、基点字段
     * */
    private void validateSignFields(ExtendedDataEntity extendedDataEntity) {
        DynamicObject predictBizData = extendedDataEntity.getDataEntity();
        BigDecimal basePoint = predictBizData.getBigDecimal("basepoint");
        String symbol = predictBizData.getString("symbol");
        String rateType = predictBizData.getString("ratetype");
        // Fails only when all four conditions hold. For example, a basepoint of 50 on a floating
        // rate with no symbol gives an error. A basepoint of 0, a null basepoint or a fixed rate
        // passes.
        if (null != basePoint && basePoint.compareTo(BigDecimal.ZERO) != 0 && InterestTypeEnum.isFloat(rateType) && EmptyUtil.isEmpty(symbol)) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请完善利率浮动基点（BP）的维护。", "PredictBizDataSaveValidator_0", "tmc-fbd-business"));
        }
    }

    /**
     * 校验利率重置周期
     * */
    private void validateRateAdjustCycle(ExtendedDataEntity extendedDataEntity) {
        DynamicObject predictBizData = extendedDataEntity.getDataEntity();
        String rateType = predictBizData.getString("ratetype");
        // Fixed-rate records skip this. For a floating rate, the error depends on
        // EmptyUtil.isEmpty judging the rateadjustcycle value.
        if (InterestTypeEnum.isFloat(rateType)&&EmptyUtil.isEmpty(predictBizData.getBigDecimal("rateadjustcycle"))) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写利率重置周期。", "PredictBizDataSaveValidator_1", "tmc-fbd-business"));
        }
    }

    /**
     *校验资本性现金流信息
     * */
    private void validateCashFlowEntry(ExtendedDataEntity extendedDataEntity) {
        DynamicObject predictData = extendedDataEntity.getDataEntity();
        DynamicObjectCollection capCashFlow = predictData.getDynamicObjectCollection("capcashflowentry");
        // An empty capital cash-flow collection is rejected for operating types. Individual rows
        // are not inspected here.
        if(EmptyUtil.isEmpty(capCashFlow)){
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请先维护现金流信息。"
                    , "PredictBizDataSaveValidator_2", "tmc-fbd-business"));
        }
    }

    /**
     * 校验现金流分录日期在开始日与到期日之间
     * */
    private void validateEtcCashFlowData(ExtendedDataEntity extendedDataEntity,String entryName,String dateName){
        DynamicObject predictData = extendedDataEntity.getDataEntity();
        DynamicObjectCollection entry = predictData.getDynamicObjectCollection(entryName);
        Date startDate = predictData.getDate("startdate");
        Date endDate = predictData.getDate("enddate");
        // Each offending row adds its own error, so three bad rows give three identical messages.
        for (DynamicObject row : entry) {
            Date rowDate = row.getDate(dateName);

            // A row with no date passes, and a missing start or end date leaves that side open.
            // Both bounds are inclusive: with a start of the 1st and an end of the 30th, a row on
            // the 30th passes and a row on the 31st fails.
            if (null!=rowDate&&((null!=startDate&&rowDate.compareTo(startDate)<0)
                    ||(null!=endDate&&rowDate.compareTo(endDate)>0))){
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("现金流日期应晚于或等于开始日且早于或等于到期日。"
                        , "PredictBizDataSaveValidator_3", "tmc-fbd-business"));

            }
        }
    }

}
