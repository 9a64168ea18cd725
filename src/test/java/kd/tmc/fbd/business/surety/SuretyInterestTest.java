/*
 * Surety interest: expected interest of settle and accrual bills (example/data/surety_preint.json)
 * and the release submit validator (example/data/surety_release.json).
 */
package kd.tmc.fbd.business.surety;

import static example.RunSupport.runFile;
import static example.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbd.business.oppservice.suretypreint.PreInstCalService;
import kd.tmc.fbd.business.validate.release.SuretyReleaseSubmitValidator;

class SuretyInterestTest {

    private static String interest(String entity, long id) {
        DynamicObject bill = stored(entity, id);
        DynamicObject row = bill.getDynamicObjectCollection("entrys").get(0);
        return String.join(" ", bill.getString("predictpreinstamt"), bill.getString("actpreinstamt"),
                String.valueOf(bill.getDynamicObjectCollection("entrys").size()), row.getString("instdays"), row.getString("ratetrandays"));
    }

    @Test
    void expectedInterestOfSettleAndAccrualBills() throws Exception {
        runFile("surety_preint.json", "fbd_surety_settleint", PreInstCalService.class);
        // SI-50's row of an earlier calculation is replaced, not kept beside the new one.
        assertEquals("500.00 500.00 1 90 360", interest("fbd_surety_settleint", 50));
        runFile("surety_preint.json", "fbd_surety_accrual", PreInstCalService.class);
        assertEquals("500.00 500.00 1 90 360", interest("fbd_surety_accrual", 51));
        assertEquals("0.00 0.00 1 60 360", interest("fbd_surety_accrual", 52));
    }

    @Test
    void releaseSubmitValidatorReportsEachFailedRule() throws Exception {
        // RL-77 (no surety bill) comes first and the later bills are still checked; RL-78 releases on SB-3's last revenue day.
        assertEquals("RL-77 ERROR: 存款单号不能为空。\nRL-72 ERROR: 请填写“实际收益”。\nRL-72 ERROR: 当前保证金存在流程中的收益/预提记录“SI-60”，请先处理。\n"
                + "RL-72 ERROR: 存出日期需等于或晚于上次收益日。\nRL-72 ERROR: 保证金单下存在流程中的存出单记录未处理，不能提交。\n"
                + "RL-72 ERROR: 存出金额不允许超过可存出金额。\nRL-72 ERROR: 存出日期需大于或等于上次存出时间。\n"
                + "RL-72 ERROR: 信用证已被流程中的保证金申请单SA-1关联，请先处理。\n"
                + "RL-73 ERROR: 获取收益时，存出金额与实际收益之和应等于合计金额，请检查。\n"
                + "RL-74 ERROR: 获取收益时，保证金存出单无剩余收益可以获取。\n"
                + "RL-75 ERROR: 存出金额必须等于合计金额，请检查。\nRL-75 ERROR: 存出日期需等于或晚于起息日。\n",
                runFile("surety_release.json", "fbd_suretyreleasebill", SuretyReleaseSubmitValidator.class));
    }
}
