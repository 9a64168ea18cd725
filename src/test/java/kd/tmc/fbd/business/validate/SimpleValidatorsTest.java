/*
 * The simpler validators: async task terminate, grade enable and save, lending market rate,
 * predicted business data, reference rate batch and surety bill import save.
 */
package kd.tmc.fbd.business.validate;

import static example.RunSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.tmc.fbd.business.validate.async.AsyncTaskTerminateValidator;
import kd.tmc.fbd.business.validate.grade.GradeEnableValidator;
import kd.tmc.fbd.business.validate.grade.GradeSaveValidator;
import kd.tmc.fbd.business.validate.lendingmarketrate.LendingMarketRateSaveValidator;
import kd.tmc.fbd.business.validate.predictbizdata.PredictBizDataSaveValidator;
import kd.tmc.fbd.business.validate.referdata.ReferDataBatchSaveValidator;
import kd.tmc.fbd.business.validate.surety.SuretyBillImportSaveValidator;

/**
 * Runs several single-entity validators on inline data and compares the message text that run
 * returns, one line per message naming the bill number or id and the level. Each test builds its
 * own records, with stored rows and the records under check given side by side where a rule
 * compares against saved data. GRADES is a format template shared by both grade tests.
 */
class SimpleValidatorsTest {

    @Test
    void terminatingAFinishedTaskIsRefused() throws Exception {
        // Records 1 and 3 are refused by status, and record 2 passes.
        assertEquals("1 ERROR: 状态为“执行成功”或“终止”，不能进行“终止”操作。\n3 ERROR: 状态为“执行成功”或“终止”，不能进行“终止”操作。\n",
                run("{'fbd_asynctask': [{'id': 1, 'status': '3'}, {'id': 2, 'status': '2'}, {'id': 3, 'status': '5'}]}",
                        "fbd_asynctask", AsyncTaskTerminateValidator.class));
    }

    /**
     * %s places the enable flag into G-10, and %<s reuses the same argument for G-11. The stored
     * enabled grade of object 7 takes effect on 2026-03-10.
     */
    private static final String GRADES = "{'tbd_grade': [{'id': 1, 'ratingobject': {'id': 7}, 'enable': '1', 'effectivedate': '2026-03-10'},"
            + "{'id': 3, 'ratingobject': {'id': 8}, 'enable': '1', 'effectivedate': '2026-05-10'}],"
            + "'operate': [{'id': 10, 'billno': 'G-10', 'ratingobject': {'id': 7}, 'enable': %s, 'effectivedate': '2026-03-05'},"
            + "{'id': 11, 'billno': 'G-11', 'ratingobject': {'id': 7}, 'enable': %<s, 'effectivedate': '2026-03-10'}]}";

    @Test
    void gradesMayNotTakeEffectBeforeTheLatestEnabledOne() throws Exception {
        // G-10 takes effect on 03-05, before the stored 03-10, and is refused; G-11 on 03-10
        // itself passes.
        assertEquals("G-10 ERROR: 该生效日期已存在或无效。\n", run(String.format(GRADES, "false"), "tbd_grade", GradeEnableValidator.class));
        // The save validator checks dates when the record is enabled.
        assertEquals("G-10 ERROR: 该生效日期已存在或无效。\n", run(String.format(GRADES, "true"), "tbd_grade", GradeSaveValidator.class));
        // With enable false, the save validator reports nothing.
        assertEquals("", run(String.format(GRADES, "false"), "tbd_grade", GradeSaveValidator.class));
    }

    @Test
    void aSecondRateOfTheSameTermIsRefused() throws Exception {
        // Records 1 and 2 share market, currency, term and publish date, so only the second is
        // refused, and record 3 differs.
        String rate = "'lendingmarket': {'id': 11}, 'currency': {'id': 12}, 'termcategory': {'id': 13}, 'publishdate': '2026-02-01'";
        assertEquals("2 ERROR: 已经存在相同期限的利率值，不能进行新增操作。\n",
                run("{'fbd_loanmarketrate': [{'id': 1, " + rate + "}, {'id': 2, " + rate + "}, {'id': 3, 'currency': {'id': 12}}]}",
                        "fbd_loanmarketrate", LendingMarketRateSaveValidator.class));
    }

    @Test
    void predictedDataNeedsFloatingDetailsCashFlowsAndDatesInRange() throws Exception {
        // Record 1 has base points without a symbol and no reset cycle, and its 2027-01-01 cash
        // flow lies after the 2026-12-31 end, while the one on the end date is allowed. Record 2
        // has no cash flow, and record 3's 2025-12-31 date precedes its start. Record 4 has a
        // symbol and a cycle, and passes.
        String data = "{'fbd_predictbizdata': ["
                + "{'id': 1, 'biztype': 'finance', 'ratetype': 'float', 'basepoint': 50, 'startdate': '2026-01-01', 'enddate': '2026-12-31',"
                + " 'etccashflowentry': [{'etcdate': '2027-01-01'}, {'etcdate': '2026-12-31'}]},"
                + "{'id': 2, 'biztype': 'operate', 'startdate': '2026-01-01'},"
                + "{'id': 3, 'biztype': 'operate', 'startdate': '2026-01-01', 'capcashflowentry': [{'capdate': '2025-12-31'}]},"
                + "{'id': 4, 'biztype': 'corlend', 'ratetype': 'float', 'basepoint': 50, 'symbol': '+', 'rateadjustcycle': 3}]}";
        assertEquals("1 ERROR: 请完善利率浮动基点（BP）的维护。\n1 ERROR: 请填写利率重置周期。\n"
                + "1 ERROR: 现金流日期应晚于或等于开始日且早于或等于到期日。\n2 ERROR: 请先维护现金流信息。\n"
                + "3 ERROR: 现金流日期应晚于或等于开始日且早于或等于到期日。\n",
                run(data, "fbd_predictbizdata", PredictBizDataSaveValidator.class));
    }

    @Test
    void referenceRatesNeedTheirFieldsOnceAndWarnBeforeOverwriting() throws Exception {
        String lpr = "'referrate': {'id': 5, 'number': 'LPR1Y'}";
        // Stored LPR1Y has a quote on 2026-01-05. Batch 11 is empty. In batch 10, the first row
        // hits that quote and gets a warning, rows two and three repeat code and date and get one
        // error, and the last row lacks both code and value.
        String data = "{'md_datarate': [{'id': 1, " + lpr + ", 'bizdate': '2026-01-05', 'endprice': 3.1}],"
                + "'md_referdatabatch': [{'id': 11, 'entryentity': []}, {'id': 10, 'entryentity': [{" + lpr + ", 'bizdate': '2026-01-05', 'endprice': 3.0},"
                + " {" + lpr + ", 'bizdate': '2026-01-06', 'endprice': 3.0}, {" + lpr + ", 'bizdate': '2026-01-06', 'endprice': 3.2},"
                + " {'bizdate': '2026-01-07'}]}]}";
        assertEquals("11 ERROR: 保存失败，请维护参考利率数据信息。\n"
                + "10 WARNING: LPR1Y：2026-01-05下数据值已存在，是否覆盖原有数据。\n10 ERROR: 参考利率编码和报价时间重复，请修改。\n"
                + "10 ERROR: 请填写参考利率编码。\n10 ERROR: 请填写利率值。\n",
                run(data, "md_referdatabatch", ReferDataBatchSaveValidator.class));
    }

    @Test
    void importedSuretyBillsMatchModelBankAndDebts() throws Exception {
        // Model 10 allows variety 3. S-1 uses variety 4, its account's bank 7 differs from
        // institution 8, and it repeats LC1 and P1, which yields one message. S-2 matches on every
        // count.
        String data = "{'fbd_investmodel_surety': [{'id': 10, 'investvarieties': {'id': 3}}],"
                + "'fbd_suretybill': [{'id': 1, 'billno': 'S-1', 'productfactory': {'id': 10}, 'investvarieties': {'id': 4},"
                + " 'settleaccount': {'id': 50, 'bank': {'id': 7}}, 'finorginfo': {'id': 8}, 'entry': ["
                + " {'debttype': 'lc_lettercredit', 'debtbillno': 'LC1'}, {'debttype': 'lc_lettercredit', 'debtbillno': 'LC1'},"
                + " {'debttype': 'cdm_payablebill_ap_manual', 'debtbillno': 'P1'}, {'debttype': 'cdm_payablebill_ap_manual', 'debtbillno': 'P1'}]},"
                + "{'id': 2, 'billno': 'S-2', 'productfactory': {'id': 10}, 'investvarieties': {'id': 3},"
                + " 'settleaccount': {'id': 51, 'bank': {'id': 8}}, 'finorginfo': {'id': 8}}]}";
        assertEquals("S-1 ERROR: 保证金品种与保证金模型不匹配，请检查。\nS-1 ERROR: 保证金账户的开户行与存款机构不一致，请检查。\n"
                + "S-1 ERROR: 债务信息分录中不能有相同债务来源单据。\n",
                run(data, "fbd_suretybill", SuretyBillImportSaveValidator.class));
    }
}
