/*
 * Platform-library replacement: adds operation keys to a form's rule set, keeping the keys that
 * the set already has and making the set when there is none.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcOpBizRuleSetServiceHelper {

    public static void addOpBizRuleSet(String formNumber, String ruleKey, List<String> opKeys) {
        DynamicObject ruleSet = QueryServiceHelper.queryOne(OpBizRuleSetServiceHelper.ENTITY, "opkeys",
                new QFilter("formnumber", "=", formNumber).and("rulekey", "=", ruleKey).toArray());
        List<String> keys = new ArrayList<>(opKeys);
        if (ruleSet != null) {
            keys.addAll(Arrays.asList(ruleSet.getString("opkeys").split(",")));
        }
        OpBizRuleSetServiceHelper.saveOpBizRuleSet(formNumber, ruleKey, keys);
    }
}
