/*
 * Fee detail jobs: save and unaudit validation, audit and unaudit services.
 */
package kd.tmc.cfm.business;

import static example.RunSupport.run;
import static example.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.tmc.cfm.business.oppservice.feedetail.FeeDetailBillAuditService;
import kd.tmc.cfm.business.oppservice.feedetail.FeeDetailUnAuditOpService;
import kd.tmc.cfm.business.validate.feedetail.FeeDetailSaveValidator;
import kd.tmc.cfm.business.validate.feedetail.FeeDetailUnAuditOpValidator;

/**
 * Runs the fee detail validators and audit services against in-memory data written as
 * single-quoted JSON. The validator tests compare the text that run returns, which has one line
 * per message giving bill number, level and message. The service tests read the changed record
 * back with stored. SOURCES seeds the source bills that the save validator looks up, and
 * CREDIT_LIMIT and ARRIVAL are product type fragments spliced into entries.
 */
class FeeDetailTest {

    /**
     * Credit limit CL-1 has status C and CL-2 has status A, and arrival AR-20 belongs to letter of
     * credit LC-1. The trailing comma lets this string sit in front of the fee detail list in the
     * same JSON object.
     */
    private static final String SOURCES = "'cfm_creditlimit': [{'id': 1, 'number': 'CL-1', 'status': 'C'}, {'id': 2, 'number': 'CL-2', 'status': 'A'}],"
            + "'lc_arrival': [{'id': 20, 'billno': 'AR-20', 'billstatus': 'C', 'lettercredit': {'id': 10, 'number': 'LC-1'}}],";

    /**
     * Product type fragment for entries whose source bill is a credit limit; its name appears
     * inside the validator's messages.
     */
    private static final String CREDIT_LIMIT = "'producttype': {'id': 201, 'number': 'creditlimit', 'name': '授信额度'}";

    /**
     * Product type fragment for entries whose source bill is an arrival; its number lc_arrival
     * matches the table key in SOURCES.
     */
    private static final String ARRIVAL = "'producttype': {'id': 203, 'number': 'lc_arrival', 'name': '到单'}";

    @Test
    void saveValidatorChecksAmountsAndSourceBills() throws Exception {
        // FD-100: 30 + 50 = 80 is below 100, so it gets only a warning, and CL-1 and AR-20 with
        // LC-1 all exist. FD-101: 60 + 50 + 0 = 110 exceeds 100. Its empty third entry triggers
        // the blank product type and blank source number errors, CL-2 (status A) is not audited,
        // and AR-9 and LC-9 are unknown. FD-102: 4 + 6 = 10 equals the header amount, and with
        // appsource cdm its bare first entry draws no blank-field errors.
        String data = "{" + SOURCES + "'cfm_feedetail': ["
                + "{'id': 100, 'billno': 'FD-100', 'payamt': 100, 'entry': [{'feedetailamt': 30, " + CREDIT_LIMIT + ", 'srcbillno': 'CL-1'},"
                + " {'feedetailamt': 50, " + ARRIVAL + ", 'srcbillno': 'AR-20', 'creditno': 'LC-1'}]},"
                + "{'id': 101, 'billno': 'FD-101', 'payamt': 100, 'entry': [{'feedetailamt': 60, " + CREDIT_LIMIT + ", 'srcbillno': 'CL-2'},"
                + " {'feedetailamt': 50, " + ARRIVAL + ", 'srcbillno': 'AR-9', 'creditno': 'LC-9'}, {'feedetailamt': 0}]},"
                + "{'id': 102, 'billno': 'FD-102', 'payamt': 10, 'appsource': 'cdm', 'entry': [{'feedetailamt': 4}, {'feedetailamt': 6, " + ARRIVAL + ", 'srcbillno': 'AR-8'}]}]}";
        // Messages come grouped by bill in data order, and within a bill in the order the rules
        // run.
        assertEquals("FD-100 WARNING: 分录“费用明细金额”合计小于单据头“费用金额”，确认继续吗？\n"
                + "FD-101 ERROR: 分录“费用明细金额”合计必须小于等于单据头“费用金额”。\n"
                + "FD-101 ERROR: 产品类型不能为空。\n"
                + "FD-101 ERROR: 来源单据号不能为空。\n"
                + "FD-101 ERROR: 来源单据号:CL-2在产品类型[授信额度]中不是已审核状态。\n"
                + "FD-101 ERROR: 来源单据号:AR-9在产品类型[到单]中不存在。\n"
                + "FD-101 ERROR: 信用证号:LC-9在产品类型[到单]中不存在。\n"
                + "FD-102 ERROR: 来源单据号:AR-8在产品类型[到单]中不存在。\n",
                run(data, "cfm_feedetail", FeeDetailSaveValidator.class));
    }

    @Test
    void unauditValidatorRejectsSettledAndLinkedBills() throws Exception {
        // FD-100 is settled, and its first entry is linked to CL-1 under the credit limit product
        // type, so it gets two errors. Its second entry has no srcstatus and FD-101 is unsettled
        // and unlinked, so neither draws a message.
        String data = "{'cfm_feedetail': [{'id': 100, 'billno': 'FD-100', 'issettle': true, 'entry': ["
                + "{'srcstatus': 'linked', 'srcbillno': 'CL-1', " + CREDIT_LIMIT + "}, {'srcbillno': 'CL-2'}]},"
                + "{'id': 101, 'billno': 'FD-101', 'issettle': false, 'entry': [{'srcbillno': 'CL-2'}]}]}";
        // The link message names the product type and source number of the linked entry.
        assertEquals("FD-100 ERROR: 操作失败，标识为“已结算”的数据不允许反审核。\n"
                + "FD-100 ERROR: 费用明细已被授信额度[CL-1]关联，请先解除关联。\n",
                run(data, "cfm_feedetail", FeeDetailUnAuditOpValidator.class));
    }

    @Test
    void auditStoresTheUncoveredAmount() throws Exception {
        // The uncovered amount is the header amount minus the entry sum: 100 - (30 + 50) = 20.
        run("{'cfm_feedetail': [{'id': 100, 'payamt': 100, 'entry': [{'feedetailamt': 30}, {'feedetailamt': 50}]}]}",
                "cfm_feedetail", FeeDetailBillAuditService.class);
        // compareTo is used instead of equals so that a stored scale such as 20.00 still matches.
        assertEquals(0, stored("cfm_feedetail", 100).getBigDecimal("enpayamt").compareTo(new java.math.BigDecimal("20")));
    }

    @Test
    void unauditClearsThePayBill() throws Exception {
        // The pay bill reference set before unaudit must be cleared from the stored record.
        run("{'cfm_feedetail': [{'id': 100, 'paybill': {'id': 5}}]}", "cfm_feedetail", FeeDetailUnAuditOpService.class);
        assertNull(stored("cfm_feedetail", 100).get("paybill"));
    }
}
