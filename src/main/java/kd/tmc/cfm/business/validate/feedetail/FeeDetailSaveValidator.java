/*
 * Checks fee detail bills before save, and only bills with at least one entry are checked. The
 * summed entry amounts are compared against the header payamt, and outside the cdm source app
 * every entry must have a product type and a source bill number. importSaveValidate then queries
 * each entry's referenced source bill and credit number in the entity given by its product type.
 * Messages accumulate per bill, and nothing stops at the first failure.
 */
package kd.tmc.cfm.business.validate.feedetail;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 费用明细单——保存校验
 */
public class FeeDetailSaveValidator  extends AbstractTmcBizOppValidator {
	   
    @Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("payamt");
		sic.add("amountrate");
		sic.add("entry");
		sic.add("entry.feedetailamt");
		sic.add("entry.producttype");
		sic.add("entry.feeratio");
		sic.add("entry.srcbillno");
		sic.add("entry.srcbillid");
		sic.add("entry.creditno");
		sic.add("entry.arrisubno");
		sic.add("entry.srcstatus");
		sic.add("appsource");
		return sic;
	}
	
	@Override
	public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {

		for (ExtendedDataEntity dataEntity : dataEntitys) {
			DynamicObject info = dataEntity.getDataEntity();
			DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
			
			if (EmptyUtil.isNoEmpty(entrys)) {
				//单据头费用金额小于费用明细金额合计
				BigDecimal payAmt = info.getBigDecimal("payamt");
				BigDecimal entryAmts = entrys.stream()
						.map(v -> v.getBigDecimal("feedetailamt"))
						.reduce(BigDecimal.ZERO, BigDecimal::add);

				// For example, payamt 100 with entries 60 and 50 (sum 110) gives the blocking
				// message, entries 60 and 30 (sum 90) give only a warning asking for confirmation,
				// and a sum of exactly 100 gives neither.
				if (payAmt.compareTo(entryAmts) < 0) {
					this.addMessage(dataEntity, ResManager.loadKDString("分录“费用明细金额”合计必须小于等于单据头“费用金额”。", "FeeDetailSaveValidator_03", "tmc-fbd-business"));
					//单据头费用金额大于费用明细金额合计，提示是否保存
				} else if (payAmt.compareTo(entryAmts) > 0) {
					this.addWarningMessage(dataEntity, ResManager.loadKDString("分录“费用明细金额”合计小于单据头“费用金额”，确认继续吗？", "CDM-C-086121",
							"tmc-fbd-business"));
				}

				// Bills whose appsource is cdm may leave product type and source bill number
				// empty; a null appsource still gets the check, because the literal is compared
				// against it.
				if (!"cdm".equals(info.getString("appsource"))) {
					// 来源应用不是cdm时，要检查下面项目不为空
					if (entrys.stream().anyMatch(e -> EmptyUtil.isEmpty(e.getString("producttype")))) {
						this.addMessage(dataEntity, ResManager.loadKDString("产品类型不能为空。", "FeeDetailSaveValidator_08", "tmc-fbd-business"));
					}
					if (entrys.stream().anyMatch(e -> EmptyUtil.isEmpty(e.getString("srcbillno")))) {
						this.addMessage(dataEntity, ResManager.loadKDString("来源单据号不能为空。", "FeeDetailSaveValidator_09", "tmc-fbd-business"));
					}
				}	
				
				// 校验引用的来源单据和信用证
				importSaveValidate(dataEntity, entrys);
			}
		}

	}

	// 保存校验引入的单据
	private void importSaveValidate(ExtendedDataEntity dataEntity, DynamicObjectCollection entrys) {
		//判断引用的单据是否存在且已审核
		for (DynamicObject feeEntry : entrys) {
			// An entry with no product type is skipped; the later entries are still checked
			// against their source bills.
			DynamicObject productType = feeEntry.getDynamicObject("producttype");
			if (EmptyUtil.isEmpty(productType)) {
				continue;
			}
			// Product type numbers with no matching enum value are skipped; the enum supplies the
			// display name used in messages and the entity to query.
			ProductTypeEnum productTypeEnum = ProductTypeEnum.getEnumByValue(productType.getString("number"));
			if (EmptyUtil.isNoEmpty(productTypeEnum)) {
				String productName = productTypeEnum.getName();
				String entityName = productTypeEnum.getEntity();
				String srcBillNo = feeEntry.getString("srcbillno");
				String creditNo = feeEntry.getString("creditno");
				//来源单据号校验，授信额度使用number/status，其余使用billno/billstatus
				if (EmptyUtil.isNoEmpty(srcBillNo)) {
					// When the entity's bill form is cfm_creditlimit, the source is matched on
					// number and its status field, otherwise on billno and billstatus; only the
					// first query row's status is compared to the audited value.
					QFilter qFilter = new QFilter("cfm_creditlimit".equals(TmcBusinessBaseHelper.getBillFormId(entityName)) ? "number" : "billno", "=", srcBillNo);
					DynamicObjectCollection bizBills = QueryServiceHelper.query(entityName, "cfm_creditlimit".equals(TmcBusinessBaseHelper.getBillFormId(entityName)) ? "id,status" : "id,billstatus", qFilter.toArray());
					if (EmptyUtil.isEmpty(bizBills)) {
						this.addMessage(dataEntity, String.format(ResManager.loadKDString("来源单据号:%1$s在产品类型[%2$s]中不存在。", "FeeDetailSaveValidator_04", "tmc-fbd-business"), srcBillNo, productName));
					//未审核的单据
					} else if (!BillStatusEnum.AUDIT.getValue().equals(bizBills.get(0).
									getString("cfm_creditlimit".equals(TmcBusinessBaseHelper.getBillFormId(entityName)) ? "status" : "billstatus"))) {
						this.addMessage(dataEntity, String.format(ResManager.loadKDString("来源单据号:%1$s在产品类型[%2$s]中不是已审核状态。", "FeeDetailSaveValidator_05", "tmc-fbd-business"), srcBillNo, productName));
					}
				}
				//信用证号校验：到单、交单、福费廷按信用证编号关联，其余按信用证号关联
				if (EmptyUtil.isNoEmpty(creditNo) && entityName.startsWith("lc_")) {
					// Only credit numbers on lc_ entities are checked, and only audited bills
					// count as existing.
					QFilter qFilter =new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
					// Arrival, presentation and forfaiting bills hold the number through their
					// lettercredit reference, while other letter-of-credit entities hold it
					// directly in creditno.
					if (ProductTypeEnum.LC_ARRIVAL.getEntity().equals(entityName) ||
						ProductTypeEnum.LC_PRESENT.getEntity().equals(entityName) ||
						ProductTypeEnum.LC_FORFAIT.getEntity().equals(entityName)) {
						qFilter = qFilter.and(new QFilter("lettercredit.number", "=", creditNo));
					} else {
							qFilter = qFilter.and(new QFilter("creditno", "=", creditNo));
						}
					DynamicObjectCollection bizBills = QueryServiceHelper.query(entityName, "id,billstatus", qFilter.toArray());
					if (EmptyUtil.isEmpty(bizBills)) {
						this.addMessage(dataEntity, String.format(ResManager.loadKDString("信用证号:%1$s在产品类型[%2$s]中不存在。", "FeeDetailSaveValidator_06", "tmc-fbd-business"), creditNo, productName));
					}
				}
			}
		}

	}

}
