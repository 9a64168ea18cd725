/*
 * Rebuilds the "BusinessAttachCtrl" rule of every bill entity touched by the given attachment-type
 * records. The records are grouped by the number of their target entity. For each entity, the
 * other enabled records that still point at it are queried, and the operation keys of their
 * mandatory entries are collected. In a new transaction the entity's rule is then deleted and,
 * only if keys remain, saved again with save and submit added. Any failure marks that transaction
 * for rollback and is rethrown.
 */
package kd.tmc.fbd.business.oppservice.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 业务附件注销服务
 */
public class AttachmentTypeUnRegistService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector(){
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

        // Groups record ids by entity number, so an entity hit by several records is rebuilt only
        // once; for example, three records on two entities give two map entries.
        Map<String, List<Object>> disOpMap = Arrays.stream(dataEntities)
                .collect(Collectors.groupingBy(dataEntity -> dataEntity.getDynamicObject("billentity").getString("number"),
                        Collectors.mapping(dataEntity -> dataEntity.get("id"), Collectors.toList())));
        for (Map.Entry<String, List<Object>> entry : disOpMap.entrySet()) {
            String entityNumber = entry.getKey();
            QFilter filter = new QFilter("billentity","=",entityNumber);
            filter.and("enable","=", BaseEnableEnum.ENABLE.getValue());
            // Leaves out the records being processed, so only the remaining enabled records decide
            // which operations stay controlled.
            filter.and("id","not in",entry.getValue());
            DynamicObjectCollection query = QueryServiceHelper.query("fbd_attachmenttype", "id,entryentity.ismustupload,entryentity.atoperatenode", filter.toArray());
            Set<String> enableOpKeys = new HashSet<>(16);
            if(EmptyUtil.isNoEmpty(query)){
                // Field names keep their entryentity prefix, matching the dotted names selected in
                // the query string above.
                List<DynamicObject> mustUploads = query.stream().filter(s -> s.getBoolean("entryentity.ismustupload")).collect(Collectors.toList());
                // As in registration, the first comma of atoperatenode is removed before the
                // split, and the set removes duplicate keys across records.
                mustUploads.forEach(s -> enableOpKeys.addAll(Arrays.stream(s.getString("entryentity.atoperatenode").replaceFirst(",","").split(",")).collect(Collectors.toSet())));
            }
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    // The delete always runs first, so if no mandatory keys remain, the entity is
                    // left with no attachment rule at all.
                    OpBizRuleSetServiceHelper.deleteOpBizRuleSet(entityNumber, "BusinessAttachCtrl");
                    if(EmptyUtil.isNoEmpty(enableOpKeys)){
                        // save and submit are added only when at least one remaining key exists,
                        // so an emptied entity does not keep a rule for those two operations
                        // alone.
                        enableOpKeys.add("save");
                        enableOpKeys.add("submit");
                        OpBizRuleSetServiceHelper.saveOpBizRuleSet(entityNumber, "BusinessAttachCtrl", new ArrayList<>(enableOpKeys));
                    }
                } catch (Throwable throwable) {
                    tx.markRollback();
                    throw throwable;
                }
            }
        }
    }
}
