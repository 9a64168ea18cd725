/*
 * Platform-library replacement: the form id of the bills of an entity, from the product types.
 */
package kd.tmc.fbp.common.helper;

import kd.tmc.fbp.common.enums.ProductTypeEnum;

public class TmcBusinessBaseHelper {

    public static String getBillFormId(String entityName) {
        for (ProductTypeEnum type : ProductTypeEnum.values()) {
            if (type.getEntity().equals(entityName)) {
                return type.getFormId();
            }
        }
        return entityName;
    }
}
