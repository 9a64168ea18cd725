/*
 * Surety bill helpers: the surety applications still in process ("fbd_suretyapply": billno,
 * billstatus and the entry "entry" of debttype and debtbillid) that link letters of credit, and
 * the debt bills whose totals a surety append bill raises or lowers.
 */
package kd.tmc.fbd.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class SuretyBillHelper {

    public static final String APPLY_ENTITY = "fbd_suretyapply";

    /** A message naming the applications in process that link any of the letters of credit, or null. */
    public static String checkInApply(Set<Long> letterOfCreditIds) {
        if (EmptyUtil.isEmpty(letterOfCreditIds)) {
            return null;
        }
        QFilter filter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                .and("entry.debttype", "=", DebtBillTypeEnum.LC_LETTERCREDIT.getValue())
                .and("entry.debtbillid", "in", letterOfCreditIds);
        Set<String> billNos = new LinkedHashSet<>();
        QueryServiceHelper.query(APPLY_ENTITY, "billno", filter.toArray()).forEach(row -> billNos.add(row.getString("billno")));
        if (billNos.isEmpty()) {
            return null;
        }
        return ResManager.loadKDString("信用证已被流程中的保证金申请单%s关联，请先处理。", "SuretyBillHelper_0", "tmc-fbd-business",
                String.join(",", billNos));
    }

    /**
     * The debt bills that the append bill's entry links, loaded, each with totalsuretymoney raised
     * (audit) or lowered (unaudit) by the row's appendamt.
     */
    public static List<DynamicObject> getWriteBackDebit(String billType, DynamicObject appendBill, boolean isAudit) {
        Map<String, DynamicObject> debtBills = new LinkedHashMap<>();
        for (DynamicObject row : appendBill.getDynamicObjectCollection("entry")) {
            String entity = ProductTypeEnum.getEnumByFormId(row.getString("debttype")).getEntity();
            long debtBillId = row.getLong("debtbillid");
            DynamicObject debtBill = debtBills.computeIfAbsent(entity + "#" + debtBillId,
                    key -> BusinessDataServiceHelper.loadSingle(debtBillId, entity, "totalsuretymoney"));
            if (debtBill != null) {
                debtBill.set("totalsuretymoney", isAudit ? debtBill.getBigDecimal("totalsuretymoney").add(row.getBigDecimal("appendamt"))
                        : debtBill.getBigDecimal("totalsuretymoney").subtract(row.getBigDecimal("appendamt")));
            }
        }
        return new ArrayList<>(debtBills.values());
    }
}
