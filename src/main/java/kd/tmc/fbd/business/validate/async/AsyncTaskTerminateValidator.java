/*
 * Blocks the terminate operation for any async task record whose status is already final, and adds
 * one error per such record.
 */
package kd.tmc.fbd.business.validate.async;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class AsyncTaskTerminateValidator extends AbstractTmcBizOppValidator {
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject asyncTask = dataEntity.getDataEntity();
            String status = asyncTask.getString("status");
            // Codes 3 and 5 are the statuses the error text names as executed successfully and
            // terminated. Any other status, including null, passes.
            if ("3".equals(status) || "5".equals(status)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("状态为“执行成功”或“终止”，不能进行“终止”操作。", "AsyncTaskTerminateValidator_0", "tmc-fbd-business"));
            }
        }
    }
}
