/*
 * Host stand-in: the operation rule sets of forms, kept in the in-memory store as entity
 * "bos_opbizruleset" (formnumber, rulekey, opkeys: the operation keys, sorted and joined by commas).
 */
package kd.bos.servicehelper;

import java.util.List;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class OpBizRuleSetServiceHelper {

    public static final String ENTITY = "bos_opbizruleset";

    public static void saveOpBizRuleSet(String formNumber, String ruleKey, List<String> opKeys) {
        deleteOpBizRuleSet(formNumber, ruleKey);
        DynamicObject ruleSet = new DynamicObject(ENTITY);
        ruleSet.set("formnumber", formNumber);
        ruleSet.set("rulekey", ruleKey);
        ruleSet.set("opkeys", String.join(",", new TreeSet<>(opKeys)));
        DataStore.save(ruleSet);
    }

    public static void deleteOpBizRuleSet(String formNumber, String ruleKey) {
        DataStore.delete(ENTITY, new QFilter("formnumber", "=", formNumber).and("rulekey", "=", ruleKey).toArray());
    }
}
