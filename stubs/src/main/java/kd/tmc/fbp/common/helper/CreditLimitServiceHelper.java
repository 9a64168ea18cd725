/*
 * Platform-library replacement: gives back the credit limit that a debt bill took, on behalf of a
 * source bill, and cancels that again. Each return is a record of entity "cfm_creditlimitreturn"
 * (srcentity, srcbillid, debtentity, debtbillid, amount, returndate) in the store.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CreditLimitServiceHelper {

    public static final String ENTITY = "cfm_creditlimitreturn";

    public static void returnCreditLimit(DynamicObject srcBill, DynamicObject debtBill, boolean isAll, BigDecimal amount,
            Long srcBillId, boolean isClose, Date returnDate) {
        DynamicObject record = new DynamicObject(ENTITY);
        record.set("srcentity", srcBill.getDataEntityType().getName());
        record.set("srcbillid", srcBillId);
        record.set("debtentity", debtBill.getDataEntityType().getName());
        record.set("debtbillid", debtBill.getPkValue());
        record.set("amount", amount);
        record.set("returndate", returnDate);
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    public static void cancelReturnCreditLimit(DynamicObject srcBill, DynamicObject debtBill, boolean isAll, BigDecimal amount,
            Long srcBillId) {
        DataStore.delete(ENTITY, new QFilter("srcentity", "=", srcBill.getDataEntityType().getName())
                .and("srcbillid", "=", srcBillId).and("debtbillid", "=", debtBill.getPkValue()).toArray());
    }
}
