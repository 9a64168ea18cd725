/*
 * Cash flows of predicted business data, saved from example/data/predictbizdata.json, and the
 * interest engine's rules seen through them.
 */
package kd.tmc.fbd.business.oppservice.predictbizdata;

import static example.RunSupport.run;
import static example.RunSupport.runFile;
import static example.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

/**
 * Checks the cash flows that the save service builds for predicted business data. Before each
 * test, the records of predictbizdata.json are saved and the tests read them back by id. rows
 * renders each row of an entry as "date amount" so that whole schedules compare as lists. Some
 * tests save a second file or inline records, and later saves with an existing id replace that
 * record, as the 30/360 test relies on. Error cases run inline data and check the thrown
 * exception's message.
 */
class PredictBizDataCashFlowTest {

    @BeforeEach
    void save() throws Exception {
        // Runs before every test, so each test starts from freshly saved records 1 to 8.
        runFile("predictbizdata.json", "fbd_predictbizdata", PredictBizDataSaveService.class);
    }

    /** "date amount" of each row of an entry. */
    private static List<String> rows(long id, String entry, String dateField, String amountField) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : stored("fbd_predictbizdata", id).getDynamicObjectCollection(entry)) {
            // stripTrailingZeros plus toPlainString turns 1000000.00 into "1000000" rather than
            // "1E+6". Dates are formatted in the default time zone.
            rows.add(new SimpleDateFormat("yyyy-MM-dd").format(row.getDate(dateField)) + " " + row.getBigDecimal(amountField).stripTrailingZeros().toPlainString());
        }
        return rows;
    }

    @Test
    void fixedRateFinanceByEqualPrincipal() {
        // Record 1 has a fixed rate, so no reference rate or settlement plan is stored and the
        // base point is zero.
        DynamicObject record = stored("fbd_predictbizdata", 1);
        assertNull(record.get("referencerate"));
        assertNull(record.get("interestsettledplan"));
        assertEquals(0, record.getBigDecimal("basepoint").signum());
        // The principal of 1000000 is repaid in four equal quarterly parts of 250000.
        assertEquals(List.of("2026-01-01 1000000", "2026-04-01 250000", "2026-07-01 250000", "2026-10-01 250000", "2027-01-01 250000"),
                rows(1, "capcashflowentry", "capdate", "capamount"));
        assertEquals(List.of("2026-01-01 4.35"), rows(1, "rateadjustentry", "raconfirmdate", "rarate"));
        // Each period charges 4.35 % × balance × days / 360. For example, 1000000 × 90 days gives
        // 10875, and 750000 × 91 days gives 8246.875, which rounds to 8246.88.
        assertEquals(List.of("2026-04-01 10875", "2026-07-01 8246.88", "2026-10-01 5558.33", "2027-01-01 2779.17"),
                rows(1, "incashflowtentry", "indate", "inamount"));
        // First sub row of the second period: 91 days on the 750000 balance, counted on a 360-day
        // basis.
        DynamicObject detail = record.getDynamicObjectCollection("incashflowtentry").get(1).getDynamicObjectCollection("incashflowtsubentry").get(0);
        assertEquals("91 750000 360 normal", detail.getString("interestdates") + " " + detail.getBigDecimal("interestbalance").stripTrailingZeros().toPlainString()
                + " " + detail.getString("interestdays") + " " + detail.getString("interestway"));
        // Capital draw, capital repayment and interest rows each carry a different cash item.
        assertEquals("231 232 233", record.getDynamicObjectCollection("capcashflowentry").get(0).getString("capcashitem") + " "
                + record.getDynamicObjectCollection("capcashflowentry").get(1).getString("capcashitem") + " "
                + record.getDynamicObjectCollection("incashflowtentry").get(0).getString("incashitem"));
    }

    @Test
    void floatingRateResetsOnTheCycleFromTheQuotes() throws Exception {
        // Record 2's rate is confirmed at each quarterly reset from the reference rate's quotes.
        assertEquals(List.of("2026-01-01 3.5", "2026-04-01 3.6", "2026-07-01 3.7", "2026-10-01 3.7", "2027-01-01 3.7"),
                rows(2, "rateadjustentry", "raconfirmdate", "rarate"));
        // The reference rate NONE has no quote in this data, so the save must fail with the
        // message below.
        String noQuote = "{'fbd_predictbizdata': [{'id': 1, 'biztype': 'finance', 'ratetype': 'float', 'amount': 100, 'startdate': '2026-01-01',"
                + " 'enddate': '2027-01-01', 'repaymentway': 'debj', 'referencerate': {'id': 6, 'number': 'NONE'}, 'rateadjustdate': '2026-01-01',"
                + " 'basis': 'Actual_360', 'intcalmethod': 'totalcallint', 'currency': {'id': 21}}]}";
        assertEquals("请维护基础资料应用下的参考利率数据。", assertThrows(KDBizException.class,
                () -> run(noQuote, "fbd_predictbizdata", PredictBizDataSaveService.class)).getMessage());
    }

    @Test
    void floatingInterestChargesTheSpreadOfEachRate() throws Exception {
        // Loads a second file holding floating records 11 to 13 on top of the saved ones.
        runFile("predictbizdata_float.json", "fbd_predictbizdata", PredictBizDataSaveService.class);
        assertEquals(List.of("2026-04-10 4926.66", "2026-07-10 2642.08"), rows(11, "incashflowtentry", "indate", "inamount"));
        DynamicObject piece = stored("fbd_predictbizdata", 11).getDynamicObjectCollection("incashflowtentry").get(0)
                .getDynamicObjectCollection("incashflowtsubentry").get(1);
        // Both amounts share one base of about 516.67: 516.67 × 3.35 = 1730.83 and 516.67 × 0.75 =
        // 387.5.
        assertEquals("3.35 1730.83 0.75 387.5", piece.getBigDecimal("interestrate").stripTrailingZeros().toPlainString() + " "
                + piece.getBigDecimal("interestamount").toPlainString() + " " + piece.getBigDecimal("floatrate").stripTrailingZeros().toPlainString()
                + " " + piece.getBigDecimal("floatint").stripTrailingZeros().toPlainString());
        // SHIBOR3M - 40 bp: 2.50 - 0.40 = 2.10 in all.
        assertEquals(List.of("2026-04-10 1050"), rows(12, "incashflowtentry", "indate", "inamount"));
    }

    @Test
    void weeklyResetsRunOnAcrossTheYearEnd() throws Exception {
        // 2026-12-29 lies in week 1 of 2027: setting the week number sent it back to January 2026.
        runFile("predictbizdata_float.json", "fbd_predictbizdata", PredictBizDataSaveService.class);
        // After the first reset on 2026-10-06, resets step by 28 days: 10-06, 11-03, 12-01, 12-29,
        // and into 2027 on 01-26 and 02-23.
        assertEquals(List.of("2026-10-01 3.4", "2026-10-06 3.4", "2026-11-03 3.4", "2026-12-01 3.4", "2026-12-29 3.4", "2027-01-26 3.4", "2027-02-23 3.4"),
                rows(13, "rateadjustentry", "raconfirmdate", "rarate"));
    }

    @Test
    void equalInstalmentsMaturityWithAnInterestSchemeAndCorporateLending() {
        // Sums the interestbalance of the first sub row of every interest row of record 3.
        BigDecimal repaid = BigDecimal.ZERO;
        for (DynamicObject row : stored("fbd_predictbizdata", 3).getDynamicObjectCollection("incashflowtentry")) {
            repaid = repaid.add(row.getDynamicObjectCollection("incashflowtsubentry").get(0).getBigDecimal("interestbalance"));
        }
        // Those sums must add up to exactly the 1000000 principal; compareTo ignores scale.
        assertEquals(0, repaid.compareTo(new BigDecimal("1000000")));
        // The first period matches record 1 (10875), because the full principal runs 90 days in
        // both.
        assertEquals(List.of("2026-04-01 10875", "2026-07-01 8291.31", "2026-10-01 5618.78", "2027-01-01 2824.92"),
                rows(3, "incashflowtentry", "indate", "inamount"));
        // Record 4 draws the whole principal at the start and repays it in one amount at maturity.
        assertEquals(List.of("2026-01-01 1000000", "2027-01-01 1000000"), rows(4, "capcashflowentry", "capdate", "capamount"));
        // With no repayment before maturity, each period is 1000000 × 4.35 % × days / 360: 91 days
        // gives 10995.83 and 92 days gives 11116.67.
        assertEquals(List.of("2026-04-01 10875", "2026-07-01 10995.83", "2026-10-01 11116.67", "2027-01-01 11116.67"),
                rows(4, "incashflowtentry", "indate", "inamount"));
        // Record 5 is stored without an interest scheme and gets a single interest row.
        assertNull(stored("fbd_predictbizdata", 5).get("profitscheme"));
        assertEquals(List.of("2026-07-01 9050"), rows(5, "incashflowtentry", "indate", "inamount"));
    }

    @Test
    void depositAndInvestmentByTheirRevenueScheme() throws Exception {
        // Deposit record 6 places 100000 at the start and takes it back at maturity.
        assertEquals(List.of("2026-01-01 100000", "2027-01-01 100000"), rows(6, "capcashflowentry", "capdate", "capamount"));
        // The amounts fit 100000 × 2 % × days / 360: 90 days gives 500, 91 days gives 505.56 and
        // 92 days gives 511.11.
        assertEquals(List.of("2026-04-01 500", "2026-07-01 505.56", "2026-10-01 511.11", "2027-01-01 511.11"),
                rows(6, "incashflowtentry", "indate", "inamount"));
        // For the deposit, the draw and repayment rows have their items the other way round from
        // finance record 1.
        assertEquals("232 231 234", stored("fbd_predictbizdata", 6).getDynamicObjectCollection("capcashflowentry").get(0).getString("capcashitem") + " "
                + stored("fbd_predictbizdata", 6).getDynamicObjectCollection("capcashflowentry").get(1).getString("capcashitem") + " "
                + stored("fbd_predictbizdata", 6).getDynamicObjectCollection("incashflowtentry").get(0).getString("incashitem"));
        // The rate changes on 2026-03-20 (3.1 - 0.2), which cuts the first period in two pieces.
        assertEquals(List.of("2026-04-01 1387.39", "2026-07-01 1452.05"), rows(7, "incashflowtentry", "indate", "inamount"));
        // Record 7's first interest row holds one sub row for each side of the rate change.
        assertEquals(2, stored("fbd_predictbizdata", 7).getDynamicObjectCollection("incashflowtentry").get(0)
                .getDynamicObjectCollection("incashflowtsubentry").size());
        // The only LATE quote is dated 2026-02-01, after the 2026-01-01 start, so no rate is
        // usable on the first day.
        String lateRate = "{'md_datarate': [{'id': 2, 'referrate': {'id': 6, 'number': 'LATE'}, 'bizdate': '2026-02-01', 'endprice': 3}],"
                + "'fbd_predictbizdata': [{'id': 1, 'biztype': 'invest', 'ratetype': 'float', 'referencerate': {'id': 6, 'number': 'LATE'},"
                + " 'amount': 100, 'startdate': '2026-01-01', 'enddate': '2026-07-01', 'profitscheme': {'id': 9, 'period': 'quarter'},"
                + " 'basis': 'Actual_365', 'currency': {'id': 21}}]}";
        assertEquals("收益计算开始日必须要有可用利率。", assertThrows(KDBizException.class,
                () -> run(lateRate, "fbd_predictbizdata", PredictBizDataSaveService.class)).getMessage());
    }

    @Test
    void thirtyThreeSixtyBasisCountsThirtyDaysAMonth() throws Exception {
        // Inline record 6 replaces the saved deposit, using a 30/360 basis with dates at the
        // month's end.
        run("{'fbd_predictbizdata': [{'id': 6, 'biztype': 'deposit', 'ratetype': 'fixed', 'planrevenue': 2, 'amount': 100000,"
                + " 'startdate': '2026-01-31', 'enddate': '2026-07-31', 'profitscheme': {'id': 9, 'period': 'quarter'}, 'basis': 'DEP_30_360',"
                + " 'currency': {'id': 21}}]}", "fbd_predictbizdata", PredictBizDataSaveService.class);
        // Every quarter counts 90 days, so each amount is 100000 × 2 % × 90 / 360 = 500. The first
        // date falls on 04-30 because April has no 31st.
        assertEquals(List.of("2026-04-30 500", "2026-07-31 500"), rows(6, "incashflowtentry", "indate", "inamount"));
    }

    @Test
    void operatingRecordsGetNoCashFlowAndUnknownTypesFail() throws Exception {
        // Operating record 8 has no reference rate, one capital row and no interest rows.
        assertNull(stored("fbd_predictbizdata", 8).get("referencerate"));
        assertEquals(List.of("2026-02-01 1000"), rows(8, "capcashflowentry", "capdate", "capamount"));
        assertEquals(List.of(), rows(8, "incashflowtentry", "indate", "inamount"));
        // The cash flow service rejects a business type it does not know and names it in the
        // message.
        assertEquals("未知的业务类型: loan", assertThrows(IllegalArgumentException.class,
                () -> run("{'fbd_predictbizdata': [{'id': 1, 'biztype': 'loan'}]}", "fbd_predictbizdata",
                        PredictBizDataCalcCashFlowService.class)).getMessage());
    }
}
