/*
 * The debt types that a surety bill guarantees; each value is the form id of the debt bill.
 */
package kd.tmc.fbd.common.enums;

public enum DebtBillTypeEnum {
    LC_LETTERCREDIT("lc_lettercredit"), CDM_PAYABLEBILL_AP_MANUAL("cdm_payablebill_ap_manual");

    private final String value;

    DebtBillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
