/*
 * Calculates the expected interest for surety-type bills and writes it back onto each bill being
 * processed. For each bill, process picks an end date that depends on the entity type. It then
 * looks up the source surety bill so SuretyIntCalcHelper can adjust that end date, and asks the
 * helper for an interest calculation from prestartdate to the end date. When a result comes back,
 * the same amount goes into both the predicted and actual interest fields, and the detail rows
 * replace those of the entrys collection.
 */
package kd.tmc.fbd.business.oppservice.suretypreint;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.helper.SuretyIntCalcHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @功能描述：担保类业务预计利息计算服务类
 */

public class PreInstCalService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // Extends the parent's field list so the loaded entities carry the dates, amounts and
        // entrys sub-fields that process and the helper read and write.
        List<String> ias = super.getSelector();
        ias.add("sourcebillid");
        ias.add("predictpreinstamt");
        ias.add("actpreinstamt");
        ias.add("bizdate");
        ias.add("prestenddate");
        ias.add("entrys");
        ias.add("inststartdate");
        ias.add("instenddate");
        ias.add("instdays");
        ias.add("instprincipalamt");
        ias.add("rate");
        ias.add("ratetrandays");
        ias.add("instamt");
        ias.add("instctg");
        return ias;
    }
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject dataEntity : dataEntities) {
            Date prestartdate = dataEntity.getDate("prestartdate");
            Date endinstdate;
            String entityName = dataEntity.getDataEntityType().getName();
            // A settle-interest bill ends at its business date. Every other entity type ends at
            // prestenddate passed through DateUtils.getNextDay with an offset of 1.
            if ("fbd_surety_settleint".equals(entityName)) {
                endinstdate = dataEntity.getDate("bizdate");
            } else {
                endinstdate = DateUtils.getNextDay(dataEntity.getDate("prestenddate"), 1);
            }
            Long sourcebillid = dataEntity.getLong("sourcebillid");
            // 根据ID查询担保合同实体，判断是否终止提前，截止日期
            DynamicObject suretyBillDO = QueryServiceHelper.queryOne("fbd_suretybill", "id,surplusamount,lastreleasedate", new QFilter("id", "=", sourcebillid).toArray());
            // The surety bill row carries surplusamount and lastreleasedate so the helper can
            // decide the end date. Its result replaces the date chosen above.
            endinstdate = SuretyIntCalcHelper.getEndIntDate(suretyBillDO, endinstdate);
            // 调用利息计算服务
            IntBillInfo intBill = SuretyIntCalcHelper.callInt(sourcebillid, prestartdate, endinstdate);
            // If the helper returns nothing, the amounts and the entrys collection are left
            // exactly as loaded.
            if (EmptyUtil.isNoEmpty(intBill)) {
                // 赋值预计利息金额和实际利息金额
                dataEntity.set("predictpreinstamt",intBill.getAmount());
                // The actual amount starts equal to the predicted amount. Both come from the same
                // calculation.
                dataEntity.set("actpreinstamt",intBill.getAmount());
                DynamicObjectCollection interestEntry = dataEntity.getDynamicObjectCollection("entrys");
                // 计息明细
                SuretyIntCalcHelper.addDetail(interestEntry, intBill.getDetails());
            }
        }
    }
}
