/*
 * Surety bills: save and submit services with their write-backs and revenue plan
 * (example/data/surety.json), and the submit validator.
 */
package kd.tmc.fbd.business.surety;

import static example.RunSupport.run;
import static example.RunSupport.runFile;
import static example.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbd.business.oppservice.surety.SuretyBillSaveService;
import kd.tmc.fbd.business.oppservice.surety.SuretyBillSubmitService;
import kd.tmc.fbd.business.validate.surety.SuretyBillSubmitValidator;

/**
 * Tests the surety bill save and submit services and the submit validator. The services run on
 * surety.json, and the tests read back bill 1, the letters of credit and a payable bill. saved
 * renders chosen bill fields, each ended by ';', with dates as yyyy-MM-dd HH:mm. debt renders a
 * debt bill's surety flag and total surety money. The validator test builds its own data and
 * compares the returned message text.
 */
class SuretyBillTest {

    private static String saved(String... fields) {
        DynamicObject bill = stored("fbd_suretybill", 1);
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            // Date values are formatted, and everything else goes through getString; the unset
            // initamount renders as "null" in the save test.
            Object value = bill.get(field);
            text.append(value instanceof java.util.Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(value) : bill.getString(field)).append(';');
        }
        return text.toString();
    }

    private static String letterOfCredit(long id) {
        return debt("lc_lettercredit", id);
    }

    private static String debt(String entity, long id) {
        DynamicObject bill = stored(entity, id);
        // stripTrailingZeros makes 60000.00 read "60000" and a zero total read "0".
        return bill.getBoolean("issurety") + " " + bill.getBigDecimal("totalsuretymoney").stripTrailingZeros().toPlainString();
    }

    @Test
    void saveNormalisesWritesBackAndPlansRevenue() throws Exception {
        runFile("surety.json", "fbd_suretybill", SuretyBillSaveService.class);
        // Save leaves initamount unset, while submit fills it.
        assertEquals("Bank of Example;100000;2026-01-01 00:00;2027-01-01 00:00;null;",
                saved("finorgother", "surplusamount", "intdate", "expiredate", "initamount"));
        // LC-12 and P-31 are dropped; P-31 stays guaranteed by SB-C alone.
        assertEquals("true 60000 true 40000 false 0 true 8000", letterOfCredit(10) + " " + letterOfCredit(11) + " " + letterOfCredit(12)
                + " " + debt("cdm_payablebill", 31));
        // The revenue plan has four rows, and the first comes to 500.00.
        assertEquals(4, stored("fbd_suretybill", 1).getDynamicObjectCollection("revenueentry").size());
        assertEquals("500.00", stored("fbd_suretybill", 1).getDynamicObjectCollection("revenueentry").get(0).getString("revenueamount"));
    }

    @Test
    void submitAlsoKeepsTheInitialAmount() throws Exception {
        // The bill under operate carries the status that the submit leaves it in.
        String data = Files.readString(Path.of("example/data/surety.json")).replace('"', '\'');
        // Only the text after the 'operate' key is edited, so the records listed before it keep
        // status A.
        int operate = data.indexOf("'operate'");
        run(data.substring(0, operate) + data.substring(operate).replace("'billstatus': 'A'", "'billstatus': 'B'"), "fbd_suretybill",
                SuretyBillSubmitService.class);
        // Submit also copies the surplus of 100000 into initamount.
        assertEquals("Bank of Example;100000;100000;", saved("finorgother", "surplusamount", "initamount"));
        assertEquals("true 60000 true 40000 false 0", letterOfCredit(10) + " " + letterOfCredit(11) + " " + letterOfCredit(12));
        assertEquals(4, stored("fbd_suretybill", 1).getDynamicObjectCollection("revenueentry").size());
    }

    @Test
    void submitValidatorReportsEachFailedRule() throws Exception {
        // SB-1 trips every rule. It has no fixed rate. LC-10 already sits on in-process bill 2.
        // LC-11 is held by in-process apply SA-1, while SA-2 is status C and is ignored. 60 +
        // 40.005 exceeds the surplus of 100. Stage revenue lacks a plan and basis. A non-limit
        // surety carries two unclosed credits, false and '0'. The two accounts are the same 85.
        // SB-3 is floating without a reference rate and is a limit surety with a debt. SB-5
        // passes: its accounts differ and 100 equals the surplus.
        String data = "{'fbd_suretyapply': [{'id': 90, 'billno': 'SA-1', 'billstatus': 'B', 'entry': [{'debttype': 'lc_lettercredit', 'debtbillid': 11}]},"
                + " {'id': 91, 'billno': 'SA-2', 'billstatus': 'C', 'entry': [{'debttype': 'lc_lettercredit', 'debtbillid': 12}]}],"
                + "'fbd_suretybill': [{'id': 2, 'billstatus': 'B', 'entry': [{'debttype': 'lc_lettercredit', 'debtbillid': 10},"
                + " {'debttype': 'cdm_payablebill_ap_manual', 'debtbillid': 30}]}],"
                + "'operate': [{'id': 1, 'billno': 'SB-1', 'interesttype': 'fixed', 'expiredate': '2027-01-01', 'revenueway': 'stage', 'surplusamount': 100,"
                + " 'currency': {'id': 41, 'amtprecision': 2}, 'investvarieties': {'id': 61, 'islimitsurety': false},"
                + " 'settleaccount': {'id': 85}, 'finaccount': {'id': 85},"
                + " 'entry_credit': [{'creditbillid': {'id': 71, 'isclose': false}}, {'creditbillid': {'id': 72, 'isclose': '0'}}],"
                + " 'entry': [{'debttype': 'lc_lettercredit', 'debtbillid': 10, 'debtbillno': 'LC-10', 'suretyamount': 60},"
                + " {'debttype': 'lc_lettercredit', 'debtbillid': 11, 'debtbillno': 'LC-11', 'suretyamount': 40.005},"
                + " {'debttype': 'cdm_payablebill_ap_manual', 'debtbillid': 30, 'debtbillno': 'P-30'}]},"
                + "{'id': 3, 'billno': 'SB-3', 'interesttype': 'float', 'expiredate': '2027-01-01', 'revenueway': 'norevenue',"
                + " 'investvarieties': {'id': 62, 'islimitsurety': true}, 'entry': [{'debttype': 'lc_lettercredit', 'debtbillid': 12}]},"
                + "{'id': 4, 'billno': 'SB-4', 'interesttype': 'fixed', 'revenueway': 'stage', 'revenueplan': 'quarter', 'basis': 'Actual_360'},"
                + "{'id': 5, 'billno': 'SB-5', 'interesttype': 'fixed', 'interestrate': 2, 'expiredate': '2027-01-01', 'revenueway': 'norevenue',"
                + " 'surplusamount': 100, 'currency': {'id': 41, 'amtprecision': 2}, 'settleaccount': {'id': 85}, 'finaccount': {'id': 86},"
                + " 'entry': [{'debttype': 'lc_lettercredit', 'debtbillid': 12, 'suretyamount': 100}]}]}";
        // Messages are grouped by bill in data order.
        assertEquals("SB-1 ERROR: 定期利率（%）不能为空。\nSB-1 ERROR: 债务单据LC-10已关联保证金，不允许重复关联，请修改。\n"
                + "SB-1 ERROR: 信用证已被流程中的保证金申请单SA-1关联，请先处理。\nSB-1 ERROR: 债务占用保证金金额合计必须小于等于剩余金额。\n"
                + "SB-1 ERROR: 当收益方式为固定频率收益时,收益方案不能为空。\nSB-1 ERROR: 当收益方式为固定频率收益时,计息基准不能为空。\n"
                + "SB-1 ERROR: 非额度保证金不能关联授信。\nSB-1 ERROR: 一笔保证金存入单只能关联一笔未关闭的授信额度单。\n"
                + "SB-1 ERROR: 活期账户和保证金账户不能相同。\nSB-3 ERROR: 参考利率不能为空。\nSB-3 ERROR: 额度保证金不能关联债务。\n"
                + "SB-4 ERROR: 活期利率不能为空。\n",
                run(data, "fbd_suretybill", SuretyBillSubmitValidator.class));
    }
}
