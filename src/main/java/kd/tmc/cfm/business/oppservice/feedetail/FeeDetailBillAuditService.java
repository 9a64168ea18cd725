/*
 * Derives, for each fee detail bill, the amount its entries leave uncovered and persists it.
 * getSelector loads the header amounts and entry fields, and process subtracts the summed entry
 * feedetailamt from payamt into enpayamt, then saves all bills in one call.
 */
package kd.tmc.cfm.business.oppservice.feedetail;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 费用明细——单据操作插件
 */
public class FeeDetailBillAuditService extends AbstractTmcBizOppService {

    private static final Log LOGGER = LogFactory.getLog(FeeDetailBillAuditService.class);

    @Override
    public List<String> getSelector() {
        // Adds the fields that process reads or writes so they are loaded with the bills.
        List<String> sic = super.getSelector();
        sic.add("payamt");
        sic.add("enpayamt");
        sic.add("entry");
        sic.add("entry.feedetailamt");
        sic.add("entry.producttype");
        sic.add("entry.feeratio");
        sic.add("entry.srcbillno");
        sic.add("entry.srcbillid");
        sic.add("sharetype");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject info : dataEntities) {
            DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
            //费用金额减去明细金额合计
            BigDecimal payAmt  = info.getBigDecimal("payamt");
            // Starting from zero means a bill with no entries gets enpayamt equal to payamt; for
            // example, payamt 100 with entries 30 and 50 gives 20.
            BigDecimal unPayAmt = BigDecimal.ZERO;
            for (DynamicObject row : entrys) {
                unPayAmt  =  unPayAmt.add(row.getBigDecimal("feedetailamt"));
            }
            info.set("enpayamt",payAmt.subtract(unPayAmt));
        }
        //保存单据
        SaveServiceHelper.save(dataEntities);
    }
}
