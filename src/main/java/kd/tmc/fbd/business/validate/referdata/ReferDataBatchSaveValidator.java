/*
 * Validates a batch save of reference-rate entries and runs in two passes. The first pass gathers
 * the referrate keys from every entity's entry rows, loads the matching md_datarate records from
 * cache, and indexes them by business date plus rate key. The second pass checks each entity on
 * its own. It rejects an empty entry table and requires a rate, a quote date and a rate value on
 * every row. It flags a repeated rate number and date within one bill, and it only warns, rather
 * than fails, when a stored value already exists for that rate and date.
 */
package kd.tmc.fbd.business.validate.referdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 参考利率-校验器
 */
public class ReferDataBatchSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Keys are the Date text returned by DateUtils.getDataFormat(..., true) joined to the rate
        // key's string; the lookup further down must build the key the same way, or the overwrite
        // warning never fires.
        Map<String, Object> dataMap = new HashMap<>(16);
        // 获取分录的已经存在的参考利率
        List<Object> referRateIds = new ArrayList<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 获取分录信息
            DynamicObjectCollection entrys = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // Rows without a referrate are dropped before getPkValue, so only real keys reach the
            // in-filter; the same key may repeat across rows and bills.
            referRateIds.addAll(entrys.stream()
                    .map(row -> row.getDynamicObject("referrate"))
                    .filter(EmptyUtil::isNoEmpty)
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList()));
        }
        // When no row carries a rate, the query is skipped and dataMap stays empty, so no
        // overwrite warning can appear.
        if (!CollectionUtils.isEmpty(referRateIds)) {
            // 查询参考利率基础数据表中满足条件的数据
            Map<Object, DynamicObject> dataRates = BusinessDataServiceHelper.loadFromCache("md_datarate", "bizdate,referrate", new QFilter[]{
                    new QFilter("referrate", "in", referRateIds)
            });
            // 将参考利率基础数据表中的数据存放到Map中
            for (DynamicObject dataRate : dataRates.values()) {
                // The stored date goes through the same getDataFormat call that the lookup uses,
                // so both sides of the key are formed alike.
                Date bizDate = DateUtils.getDataFormat(dataRate.getDate("bizdate"), true);
                Object pkValue = dataRate.getDynamicObject("referrate").getPkValue();
                // Several records with the same date and rate collapse into one entry; only the
                // presence of a key is used later.
                dataMap.put(bizDate.toString() + pkValue.toString(), dataRate);
            }
        }
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObjectCollection entryEntities = extendedDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            if (entryEntities.size() == 0) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("保存失败，请维护参考利率数据信息。", "ReferRateSaveOppValidator_0", "tmc-fbd-business"));
                continue;
            }
            // The set is created per entity, so duplicates are detected only among one bill's
            // rows, not across the whole batch.
            Set<String> rateSet = new HashSet<>(entryEntities.size());
            for (DynamicObject entryEntity : entryEntities) {
                DynamicObject referRate = entryEntity.getDynamicObject("referrate");
                Date bizDate = entryEntity.getDate("bizdate");
                BigDecimal endPrice = entryEntity.getBigDecimal("endprice");
                if (EmptyUtil.isEmpty(referRate)) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写参考利率编码。", "ReferRateSaveOppValidator_1", "tmc-fbd-business"));
                }
                if (EmptyUtil.isEmpty(bizDate)) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写报价日期。", "ReferRateSaveOppValidator_2", "tmc-fbd-business"));
                }
                if (EmptyUtil.isEmpty(endPrice)) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写利率值。", "ReferRateSaveOppValidator_3", "tmc-fbd-business"));
                }
                // Each missing field has already added its own message; an incomplete row skips
                // the duplicate and overwrite checks, which need all three values.
                if (EmptyUtil.isAnyoneEmpty(referRate, bizDate, endPrice)) {
                    continue;
                }
                StringBuilder numberDate = new StringBuilder();
                // The duplicate key is the rate number followed by the Date's text; for example,
                // two rows with number R1 and the same date give identical keys.
                numberDate.append(referRate.getString("number")).append(bizDate);
                boolean isContain = rateSet.contains(numberDate.toString());
                // The first row with a key is accepted; every later row with that key adds one
                // error.
                if (isContain) {
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("参考利率编码和报价时间重复，请修改。", "ReferRateSaveOppValidator_5", "tmc-fbd-business"));
                } else {
                    rateSet.add(numberDate.toString());
                }
                // A hit means a stored value exists for this date and rate; it raises a warning
                // that shows the number and the date as yyyy-MM-dd.
                if (EmptyUtil.isNoEmpty(dataMap.get(DateUtils.getDataFormat(bizDate, true) + referRate.getPkValue().toString()))) {
                    addWarningMessage(extendedDataEntity, String.format(ResManager.loadKDString("%1$s：%2$s下数据值已存在，是否覆盖原有数据。", "ReferRateSaveOppValidator_6", "tmc-fbd-business"), referRate.getString("number"), DateUtils.formatString(bizDate, "yyyy-MM-dd")));
                }
            }
        }
    }
}
