/*
 * Clears the paybill reference on every bill being un-audited; getSelector adds paybill so the
 * field is loaded and can be set, and nothing is saved within this class.
 */
package kd.tmc.cfm.business.oppservice.feedetail;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class FeeDetailUnAuditOpService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> lst = super.getSelector();
        lst.add("paybill");
        return lst;

    }

    public void process(DynamicObject[] dataEntities) throws KDException{
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("paybill", null);
        }
    }
}
