/*
 * The surety bill save validator: rate and revenue fields, the debt total against the surplus,
 * and the term, expiry date, basis and interest type that it derives.
 */
package kd.tmc.fbd.business.validate;

import static example.RunSupport.run;
import static example.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbd.business.validate.surety.SuretyBillSaveValidator;

/**
 * Each test passes bills as JSON-like text to run with this validator. It then checks the returned
 * messages or reads saved bills back by entity and id with stored.
 */
class SuretyBillSaveValidatorTest {

    @Test
    void derivesTermExpiryBasisAndSurplus() throws Exception {
        // Bill 1 gives a term and a product factory. Bill 2 gives an expiry date and no term, so
        // its term has to be derived from the two dates.
        String data = "{'fbd_suretybill': [{'id': 1, 'interesttype': 'fixed', 'interestrate': 2, 'intdate': '2026-01-01', 'term': '1y6m',"
                + " 'productfactory': {'id': 10, 'basis': 'Actual_360', 'ratetype': 'float'}, 'amount': 1000, 'surplusamount': 1000,"
                + " 'revenueway': 'norevenue', 'currency': {'id': 41, 'amtprecision': 2}, 'entry': [{'suretyamount': 600}]},"
                + "{'id': 2, 'interesttype': 'fixed', 'interestrate': 2, 'intdate': '2026-01-01', 'expiredate': '2027-07-11',"
                + " 'revenueway': 'norevenue', 'amount': 500}]}";
        // An empty result means the run reported no message for either bill.
        assertEquals("", run(data, "fbd_suretybill", SuretyBillSaveValidator.class));
        DynamicObject first = stored("fbd_suretybill", 1);
        // The interest start 2026-01-01 plus the term 1y6m gives 2027-07-01.
        assertEquals("2027-07-01", new SimpleDateFormat("yyyy-MM-dd").format(first.getDate("expiredate")));
        // The basis and the interest type are taken from the product factory, so the bill's own
        // fixed type ends up as float. The entry sum 600 is within the surplus 1000, which stays
        // 1000.
        assertEquals("Actual_360 float 1000", first.getString("basis") + " " + first.getString("interesttype") + " " + first.getString("surplusamount"));
        // From 2026-01-01 to 2027-07-11 is one year, six months and ten days, written 1y6m10d.
        assertEquals("1y6m10d", stored("fbd_suretybill", 2).getString("term"));
    }

    @Test
    void reportsMissingRatesRevenueFieldsExcessDebtAndBadExpiry() throws Exception {
        // S-3 breaks five rules at once. S-4 is floating with no rate. S-5 names a revenue plan
        // and a basis but has no rate.
        String data = "{'fbd_suretybill': [{'id': 3, 'billno': 'S-3', 'interesttype': 'fixed', 'intdate': '2026-07-01', 'expiredate': '2026-06-01',"
                + " 'revenueway': 'stage', 'amount': 100, 'surplusamount': 100, 'entry': [{'suretyamount': 100.004}, {'suretyamount': 50}]},"
                + "{'id': 4, 'billno': 'S-4', 'interesttype': 'float', 'expiredate': '2026-06-01', 'revenueway': 'norevenue'},"
                + "{'id': 5, 'billno': 'S-5', 'interesttype': 'fixed', 'revenueway': 'stage', 'revenueplan': 'quarter', 'basis': 'Actual_360'}]}";
        // Messages come in bill order, one per line, each prefixed with the bill number and ERROR.
        // For S-3 the entry sum 100.004 + 50 = 150.004 exceeds the surplus 100, and the expiry
        // 2026-06-01 falls before the interest start 2026-07-01. S-4 sets an expiry date but no
        // interest start and gets no expiry message.
        assertEquals("S-3 ERROR: 定期利率（%）不能为空。\nS-3 ERROR: 债务占用保证金金额合计必须小于等于剩余金额。\n"
                + "S-3 ERROR: 当收益方式为固定频率收益时,收益方案不能为空。\nS-3 ERROR: 当收益方式为固定频率收益时,计息基准不能为空。\n"
                + "S-3 ERROR: 到期日期必须大于保证金起息日。\nS-4 ERROR: 参考利率不能为空。\nS-5 ERROR: 活期利率不能为空。\n",
                run(data, "fbd_suretybill", SuretyBillSaveValidator.class));
        // With the operation variable importtag_of_datasource set to "1", no message may mention
        // the surplus amount; the other messages are not checked here.
        assertEquals(false, run(data, "fbd_suretybill", Map.of("importtag_of_datasource", "1"), SuretyBillSaveValidator.class)
                .contains("剩余金额"));
    }
}
