/*
 * Surety append bills: audit and unaudit (example/data/surety_append_*.json).
 */
package kd.tmc.fbd.business.surety;

import static example.RunSupport.runFile;
import static example.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.tmc.fbd.business.oppservice.suretyappend.SuretyAppendAuditService;
import kd.tmc.fbd.business.oppservice.suretyappend.SuretyAppendUnAuditService;

/**
 * Runs the surety append audit and unaudit services from their data files and checks the effects
 * on surety bill 1, letter of credit 10 and the credit limit return records. suretyBill joins six
 * amounts: bill amount, appended amount, surplus, first debt row's surety amount, the letter of
 * credit's total and the first revenue amount. creditLimitReturns lists every return as
 * source/debt/amount.
 */
class SuretyAppendTest {

    private static String suretyBill() {
        // Every value is read with getString, so the expected text follows the stored scale, for
        // example 7.50.
        DynamicObject bill = stored("fbd_suretybill", 1);
        return String.join(" ", bill.getString("amount"), bill.getString("appendedamt"), bill.getString("surplusamount"),
                bill.getDynamicObjectCollection("entry").get(0).getString("suretyamount"), stored("lc_lettercredit", 10).getString("totalsuretymoney"),
                bill.getDynamicObjectCollection("revenueentry").get(0).getString("revenueamount"));
    }

    private static String creditLimitReturns() {
        StringBuilder returns = new StringBuilder();
        // Each return renders as srcbillid/debtbillid/amount, and trim drops the final space.
        for (DynamicObject record : DataStore.find("cfm_creditlimitreturn", null, null)) {
            returns.append(record.getString("srcbillid")).append('/').append(record.getString("debtbillid")).append('/').append(record.getString("amount")).append(' ');
        }
        return returns.toString().trim();
    }

    @Test
    void auditRaisesDebtTotalsReturnsCreditAndRebuildsAmounts() throws Exception {
        runFile("surety_append_audit.json", "fbd_surety_append", SuretyAppendAuditService.class);
        // The revenue plan runs on the new amount: 1500 x 2 % x 90 / 360.
        assertEquals("1500 500 1400 900 900 7.50", suretyBill());
        // Audit creates one return, for source 22 on debt 10, of 50.
        assertEquals("22/10/50", creditLimitReturns());
    }

    @Test
    void unauditLowersAmountsAndTotalsAndCancelsTheReturns() throws Exception {
        runFile("surety_append_unaudit.json", "fbd_surety_append", SuretyAppendUnAuditService.class);
        // The revenue follows the lowered amount: 1200 × 2 % × 90 / 360 = 6.00.
        assertEquals("1200 200 1100 600 600 6.00", suretyBill());
        // Only the return of source 21 is left.
        assertEquals("21/10/40", creditLimitReturns());
        // The append record keeps its own amount of 1200.
        assertEquals("1200", stored("fbd_surety_append", 22).getString("amount"));
    }
}
