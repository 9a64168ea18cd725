/*
 * Handles deletion of subscription templates by refreshing the "tmcSubsribe" operation
 * business-rule set on each template's data source form. getSelector loads the datasource
 * reference. For each template, process either deletes the rule set or rewrites it from the
 * operations that SubscribeHelper still reports for that form. Each form's rule change runs in its
 * own new transaction.
 */
package kd.tmc.fbd.business.oppservice.subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.tmc.fbd.common.helper.SubscribeHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 订阅模板删除服务端操作插件
 */
public class SubscribeTemplateDeleteService extends AbstractTmcBizOppService {

    /**
     * Adds datasource so process can read the form's id and number without another load.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("datasource");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        // Only the first entity's type is checked, so a batch of fbd_subscribe entities is skipped
        // as a whole, and an empty array would throw ArrayIndexOutOfBoundsException.
        boolean isSubScribeTpl = "fbd_subscribe".equals(dataEntities[0].getDataEntityType().getName());//标识此操作插件为fbd_subscribe单据，不予处理
        if(isSubScribeTpl){
            return;
        }
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObject dataSource = dataEntity.getDynamicObject("datasource");
            //判断是否有其他模板在使用该表单
            Set<String> subScribeSet = SubscribeHelper.getSubscribeOps(dataSource.getString("id"), dataEntity.getLong("id"));
            // requiresNew gives every template its own transaction, so rule changes already made
            // for earlier templates in the loop are not undone when a later one fails.
            try(TXHandle tx = TX.requiresNew()){
                try {
                    // An empty set means no remaining subscribe operations for this form, so the
                    // rule set is removed instead of being saved with an empty list.
                    if(subScribeSet.size() == 0){//若没有其他订阅模版在使用该表单，则删除业务规则
                        OpBizRuleSetServiceHelper.deleteOpBizRuleSet(dataSource.getString("number"), "tmcSubsribe");
                    }else{//否则按其他模板的订阅操作更新业务规则
                        OpBizRuleSetServiceHelper.saveOpBizRuleSet(dataSource.getString("number"), "tmcSubsribe", new ArrayList<>(subScribeSet));
                    }
                } catch (Throwable e) {
                    // The transaction is marked for rollback and the error is rethrown, which ends
                    // the loop and fails the operation.
                    tx.markRollback();
                    throw e;
                }
            }

        }
    }
}
