/*
 * Writes a surety bill's links back to the debt bills it guarantees: their guaranteed flag
 * (issurety) and their total guaranteed amount (totalsuretymoney). Debt bills live in the entity
 * of their debt type's product. Also computes the interest that a release bill takes out.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;

public class SuretyHelper {

    /**
     * Adds the debt bills that the bill links to onMap, and to offMap those that its stored version
     * linked and that neither it nor another stored surety bill links now.
     */
    public static void writeBackIsSurety(DynamicObject bill, Map<String, List<Long>> onMap, Map<String, List<Long>> offMap) {
        Map<String, Set<Long>> linked = linkedDebts(bill);
        linked.forEach((entity, ids) -> onMap.computeIfAbsent(entity, key -> new ArrayList<>()).addAll(ids));
        if (bill.getPkValue() == null) {
            return;
        }
        DynamicObject stored = null;
        for (DynamicObject other : BusinessDataServiceHelper.load(bill.getDataEntityType().getName(), "entry", null)) {
            if (String.valueOf(bill.getPkValue()).equals(String.valueOf(other.getPkValue()))) {
                stored = other;
            } else {
                linkedDebts(other).forEach((entity, ids) -> linked.computeIfAbsent(entity, key -> new HashSet<>()).addAll(ids));
            }
        }
        if (stored == null) {
            return;
        }
        linkedDebts(stored).forEach((entity, ids) -> ids.stream()
                .filter(id -> !linked.getOrDefault(entity, Set.of()).contains(id))
                .forEach(id -> offMap.computeIfAbsent(entity, key -> new ArrayList<>()).add(id)));
    }

    /** Unflags the debt bills of offMap, then flags those of onMap, and saves them. */
    public static void writeBackToDB(Map<String, List<Long>> onMap, Map<String, List<Long>> offMap) {
        setSurety(offMap, false);
        setSurety(onMap, true);
    }

    /**
     * Sets totalsuretymoney of each debt bill that the bills or their stored versions link to the
     * sum of suretyamount over the entry rows of the stored surety bills that link it, the given
     * bills counted with their new values when isAdd is true and left out when it is false.
     */
    public static void writeBackToBizBill(DynamicObject[] bills, boolean isAdd) {
        Set<Object> billIds = new HashSet<>();
        Map<String, Set<Long>> debts = new HashMap<>();
        for (DynamicObject bill : bills) {
            billIds.add(String.valueOf(bill.getPkValue()));
            linkedDebts(bill).forEach((entity, ids) -> debts.computeIfAbsent(entity, key -> new HashSet<>()).addAll(ids));
        }
        List<DynamicObject> counted = new ArrayList<>();
        for (DynamicObject stored : BusinessDataServiceHelper.load("fbd_suretybill", "entry", null)) {
            if (!billIds.contains(String.valueOf(stored.getPkValue()))) {
                counted.add(stored);
            } else {
                linkedDebts(stored).forEach((entity, ids) -> debts.computeIfAbsent(entity, key -> new HashSet<>()).addAll(ids));
            }
        }
        if (isAdd) {
            counted.addAll(List.of(bills));
        }
        for (Map.Entry<String, Set<Long>> debt : debts.entrySet()) {
            DynamicObject[] debtBills = BusinessDataServiceHelper.load(debt.getKey(), "totalsuretymoney",
                    new QFilter("id", "in", debt.getValue()).toArray());
            for (DynamicObject debtBill : debtBills) {
                BigDecimal total = BigDecimal.ZERO;
                for (DynamicObject suretyBill : counted) {
                    for (DynamicObject row : suretyBill.getDynamicObjectCollection("entry")) {
                        if (debt.getKey().equals(entityOf(row.getString("debttype"))) && row.getLong("debtbillid") == debtBill.getLong("id")) {
                            total = total.add(row.getBigDecimal("suretyamount"));
                        }
                    }
                }
                debtBill.set("totalsuretymoney", total);
            }
            SaveServiceHelper.save(debtBills);
        }
    }

    /** Only the manually entered payable bills may be guaranteed by several surety bills. */
    public static boolean isAllowMultipleSurety(String debtType) {
        return DebtBillTypeEnum.CDM_PAYABLEBILL_AP_MANUAL.getValue().equals(debtType);
    }

    /**
     * The interest of the release amount from the day after the surety bill's endinstdate (its
     * intdate when it has none) up to releasedate, at the surety bill's rate; null when no day lies between.
     */
    public static IntBillInfo calcReleaseIntNew(DynamicObject releaseBill) {
        DynamicObject suretyBill = BusinessDataServiceHelper.loadSingle(releaseBill.getDynamicObject("suretybill").getPkValue(),
                "fbd_suretybill", "endinstdate,intdate,expiredate,interesttype,interestrate,referencerate,demandrate,basis");
        Date endInstDate = suretyBill.getDate("endinstdate");
        Date begin = endInstDate == null ? suretyBill.getDate("intdate") : DateUtils.getNextDay(endInstDate, 1);
        return SuretyIntCalcHelper.calcInt(suretyBill, releaseBill.getBigDecimal("amount"), begin, releaseBill.getDate("releasedate"));
    }

    private static Map<String, Set<Long>> linkedDebts(DynamicObject bill) {
        Map<String, Set<Long>> debts = new HashMap<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entry")) {
            String entity = entityOf(row.getString("debttype"));
            if (entity != null && row.getLong("debtbillid") != 0L) {
                debts.computeIfAbsent(entity, key -> new HashSet<>()).add(row.getLong("debtbillid"));
            }
        }
        return debts;
    }

    private static String entityOf(String debtType) {
        ProductTypeEnum product = ProductTypeEnum.getEnumByFormId(debtType);
        return product == null ? null : product.getEntity();
    }

    private static void setSurety(Map<String, List<Long>> debts, boolean isSurety) {
        debts.forEach((entity, ids) -> {
            DynamicObject[] debtBills = BusinessDataServiceHelper.load(entity, "issurety", new QFilter("id", "in", ids).toArray());
            for (DynamicObject debtBill : debtBills) {
                debtBill.set("issurety", isSurety);
            }
            SaveServiceHelper.save(debtBills);
        });
    }
}
