/*
 * Platform-library replacement: the product types by number, with their names, the entity that
 * holds their bills and the form id of those bills.
 */
package kd.tmc.fbp.common.enums;

public enum ProductTypeEnum {
    CREDITLIMIT("creditlimit", "授信额度", "cfm_creditlimit", "cfm_creditlimit"),
    LC_LETTERCREDIT("lc_lettercredit", "信用证", "lc_lettercredit", "lc_lettercredit"),
    LC_ARRIVAL("lc_arrival", "到单", "lc_arrival", "lc_arrival"),
    LC_PRESENT("lc_present", "交单", "lc_present", "lc_present"),
    LC_FORFAIT("lc_forfaiting", "福费廷", "lc_forfaiting", "lc_forfaiting"),
    CDM_PAYABLEBILL("cdm_payablebill", "应付票据", "cdm_payablebill", "cdm_payablebill_ap_manual");

    private final String value;

    private final String name;

    private final String entity;

    private final String formId;

    ProductTypeEnum(String value, String name, String entity, String formId) {
        this.value = value;
        this.name = name;
        this.entity = entity;
        this.formId = formId;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getEntity() {
        return entity;
    }

    public String getFormId() {
        return formId;
    }

    public static ProductTypeEnum getEnumByValue(String value) {
        for (ProductTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    public static ProductTypeEnum getEnumByFormId(String formId) {
        for (ProductTypeEnum type : values()) {
            if (type.formId.equals(formId)) {
                return type;
            }
        }
        return null;
    }
}
