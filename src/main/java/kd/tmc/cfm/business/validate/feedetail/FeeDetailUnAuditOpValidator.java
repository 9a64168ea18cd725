/*
 * Rejects un-auditing of fee detail bills that are settled or whose entries are linked from other
 * bills. preparePropertys loads the flags and entry fields read here. validate adds one error for
 * issettle and one per entry with a non-empty srcstatus, so a single bill can collect several
 * errors.
 */
package kd.tmc.cfm.business.validate.feedetail;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 费用明细单—— 反审核校验
 */
public class FeeDetailUnAuditOpValidator  extends AbstractTmcBizOppValidator {

    @Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add("sharetype");
		fields.add("issettle");
		fields.add("entry.srcstatus");
		fields.add("entry.producttype");
		fields.add("entry.srcbillno");
		return fields;
	}
	
	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject info = dataEntity.getDataEntity();

			// The settled check does not stop validation, so linked entries are still reported for
			// the same bill.
			boolean isSettle = info.getBoolean("issettle");
			// 校验是否结算
			if (isSettle) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("操作失败，标识为“已结算”的数据不允许反审核。", "FeeDetailUnAuditOpValidator_0", "tmc-fbd-business"));
			}

			// 校验分录是否被引用
			DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
			List<DynamicObject> bizContactRowList = entrys.stream().filter(row -> EmptyUtil.isNoEmpty(row.getString("srcstatus"))).collect(Collectors.toList());
			for (DynamicObject row : bizContactRowList) {
				// Each message names the entry's product type name and source bill number, so the
				// user knows which link to remove first.
				this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("费用明细已被%1$s[%2$s]关联，请先解除关联。", "FeeDetailUnAuditOpValidator_1",
						"tmc-fbd-business"), row.getDynamicObject("producttype").getString("name"), row.getString("srcbillno")));
			}
		}

	}
}
