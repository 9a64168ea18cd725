/*
 * For each enabled attachment-type record, this registers the "BusinessAttachCtrl" operation rule
 * on the bill entity that the record targets. The rule covers save, submit and every operation key
 * listed on the record's mandatory-upload entries. getSelector loads exactly the fields that
 * process reads. Each record is registered in its own new transaction, which is marked for
 * rollback and rethrown on any failure.
 */
package kd.tmc.fbd.business.oppservice.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcOpBizRuleSetServiceHelper;

/**
 * 业务附件注册服务
 */
public class AttachmentTypeRegistService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector(){
        // Adds to the parent's selector so that enable, billentity and the entry fields are
        // loaded; process reads every one of them.
        List<String> sic = super.getSelector();
        sic.add("enable");
        sic.add("billentity");
        sic.add("entryentity");
        sic.add("entryentity.ismustupload");
        sic.add("entryentity.atoperatenode");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject dataEntity:dataEntities) {
            // Records that are not enabled are skipped, and nothing is registered for them.
            if (BaseEnableEnum.ENABLE.getValue().equals(dataEntity.getString("enable"))) {
                String destEntity = dataEntity.getDynamicObject("billentity").getString("number");
                DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
                List<DynamicObject> mustUploads = entryEntity.stream().filter(s -> s.getBoolean("ismustupload")).collect(Collectors.toList());
                Set<String> opKeys = new HashSet<>(16);
                opKeys.add("save");
                opKeys.add("submit");
                // atoperatenode holds comma-separated operation keys, and the first comma is
                // removed before splitting, so a value of ",audit,pay" yields audit and pay. The
                // set merges these keys with save and submit and drops any duplicates.
                mustUploads.forEach(s -> opKeys.addAll(Arrays.stream(s.getString("atoperatenode").replaceFirst(",","").split(",")).collect(Collectors.toSet())));
                // requiresNew makes each record's rule write commit or roll back on its own, apart
                // from the caller's transaction.
                try (TXHandle tx = TX.requiresNew()) {
                    try {
                        TmcOpBizRuleSetServiceHelper.addOpBizRuleSet(destEntity, "BusinessAttachCtrl", new ArrayList<>(opKeys));
                    } catch (Throwable throwable) {
                        tx.markRollback();
                        throw throwable;
                    }
                }
            }
        }
    }

}
