/*
 * Reads the subscription templates ("fbd_subscribetpl": datasource, the form they watch, and the
 * entry "opentry" of subscribed operation keys "opkey") for the operations still subscribed on a form.
 */
package kd.tmc.fbd.common.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class SubscribeHelper {

    public static final String TEMPLATE_ENTITY = "fbd_subscribetpl";

    /** The operation keys that the other templates whose data source is the form subscribe. */
    public static Set<String> getSubscribeOps(String formId, long templateId) {
        QFilter filter = new QFilter("datasource", "=", formId).and("id", "!=", templateId);
        Set<String> opKeys = new HashSet<>(16);
        for (DynamicObject row : QueryServiceHelper.query(TEMPLATE_ENTITY, "id,opentry.opkey", filter.toArray())) {
            if (EmptyUtil.isNoEmpty(row.getString("opentry.opkey"))) {
                opKeys.add(row.getString("opentry.opkey"));
            }
        }
        return opKeys;
    }
}
