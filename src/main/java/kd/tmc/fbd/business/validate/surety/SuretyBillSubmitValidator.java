/*
 * Checks surety deposit bills on submit and adds an error message to each failing bill instead of
 * stopping at the first problem. getSelector adds the header, rate, account and entry fields that
 * validate reads. For each bill, validate first runs the interest-type required-field check. It
 * then makes one pass over the debt entries, which totals the surety amounts and queries for other
 * submitted or audited bills on the same debt. After that it checks revenue way, limit-surety
 * rules, unclosed credit lines and the two accounts. The checks are independent, so one bill can
 * collect several messages.
 */
package kd.tmc.fbd.business.validate.surety;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.RevenueWayEnum;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbd.common.helper.SuretyHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class SuretyBillSubmitValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector(){
		// Appends to the parent's field list rather than replacing it, so the parent's fields stay
		// selected alongside the ones read below.
		List<String> selector = super.getSelector();
		selector.add("bizdate");
		selector.add("expiredate");
		selector.add("interesttype");
		selector.add("revenueway");
		selector.add("revenueplan");
		selector.add("interestrate");
		selector.add("referencerate");
		selector.add("basis");
		selector.add("demandrate");
		selector.add("amount");
		selector.add("entry_credit");
		selector.add("org");
		selector.add("currency");
		selector.add("settleaccount");
		selector.add("finaccount");
		selector.add("surplusamount");
		selector.add("entry_credit.creditbillid.isclose");
		selector.add("entry");
		selector.add("entry.suretyamount");
		selector.add("entry.creditamount");
		selector.add("entry.debtbillno");
		selector.add("entry.debttype");
		selector.add("entry.debtbillid");
		selector.add("entry.debtcurrency");
		selector.add("entry.creditcurrency");
		return selector;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		for (ExtendedDataEntity extendData : dataEntity) {
			DynamicObject suretyBill = extendData.getDataEntity();

			//校验利率必录项
			checkMustInputByInterestType(extendData, suretyBill);

			DynamicObjectCollection entries = suretyBill.getDynamicObjectCollection("entry");
			DynamicObject currency = suretyBill.getDynamicObject("currency");

			BigDecimal totalSuretyAmt = Constants.ZERO;
			// Maps debt bill number to debt type for debts that another submitted or audited bill
			// already links. Because it is keyed by number, two entries with the same number keep
			// only the last type seen.
			Map<String,String> debtBillNoMaps = new HashMap<>(16);
			// 申请中保证金校验
			Set<Long> debtBillIds = new HashSet<>(10);
			for(DynamicObject entry : entries){
				if(DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(entry.getString("debttype"))){
					debtBillIds.add(entry.getLong("debtbillid"));
				}
				// 检验相同债务单据是否存在已关联保证金记录
				QFilter relateSuretyFilter = new QFilter("billstatus","in", Arrays.asList(BillStatusEnum.SUBMIT.getValue(),BillStatusEnum.AUDIT.getValue()))
						.and("entry.debtbillid","=",entry.getLong("debtbillid"))
						.and("entry.debttype","=",entry.getString("debttype"));
				// Runs one existence query per entry, matching on both debt id and debt type.
				if(QueryServiceHelper.exists("fbd_suretybill", new QFilter[]{relateSuretyFilter})){
					debtBillNoMaps.put(entry.getString("debtbillno"),entry.getString("debttype"));
				}

				// 累计校验金额
				BigDecimal suretyAmount = entry.getBigDecimal("suretyamount");
				// An entry with an empty surety amount is left out of the total, but it has still
				// been checked above for an existing link.
				if (EmptyUtil.isEmpty(suretyAmount)){
					continue;
				}
				// Each amount is rounded half-up to the currency precision before it is added. For
				// example, with amtprecision 2, amounts 10.005 and 5.004 become 10.01 and 5.00,
				// for a total of 15.01.
				totalSuretyAmt = totalSuretyAmt.add(suretyAmount.setScale(currency.getInt("amtprecision") , RoundingMode.HALF_UP));
			}

			if(!debtBillNoMaps.isEmpty()){
				Set<String> debtBillnos = new HashSet<>(debtBillNoMaps.size());
				for(Map.Entry<String,String> entrys : debtBillNoMaps.entrySet()){
					String debtBillno = entrys.getKey();
					String debtBillType = entrys.getValue();
					// Only debt types that do not allow multiple sureties are reported; debts of
					// other types may be linked from several bills without error.
					if(!SuretyHelper.isAllowMultipleSurety(debtBillType)){
						debtBillnos.add(debtBillno);
					}
				}
				// All blocked debt numbers are joined with commas into a single message, so the
				// order follows the HashSet and is not fixed.
				if(debtBillnos.size() > 0){
					addErrorMessage(extendData,ResManager.loadKDString("债务单据%s已关联保证金，不允许重复关联，请修改。",
							"SuretyBillSubmitValidator_14", "tmc-fbd-business", String.join(",",debtBillnos)));
				}
			}
			// 关联申请中保证金申请
			String msg = SuretyBillHelper.checkInApply(debtBillIds);
			// checkInApply returns either a ready message or null, and a non-null message is added
			// unchanged.
			if(msg != null){
				addErrorMessage(extendData, msg);
			}
			// 全部保证金校验
			if(suretyBill.getBigDecimal("surplusamount").compareTo(totalSuretyAmt) < 0){
					// Equality passes: a surplus of 100.00 against a total of 100.00 is accepted,
					// while a total of 100.01 is rejected.
					addErrorMessage(extendData,ResManager.loadKDString("债务占用保证金金额合计必须小于等于剩余金额。","SuretyBillSubmitValidator_10","tmc-fbd-business"));
			}

			// Stage revenue needs interest type, revenue plan and basis, and each missing field
			// adds its own message.
			if(RevenueWayEnum.STAGE.getValue().equals(suretyBill.getString("revenueway"))){
				if(EmptyUtil.isEmpty(suretyBill.getString("interesttype"))){
					addErrorMessage(extendData,ResManager.loadKDString("当收益方式为固定频率收益时,利率类型不能为空。","SuretyBillSubmitValidator_6","tmc-fbd-business"));
				}
				if(EmptyUtil.isEmpty(suretyBill.getString("revenueplan"))){
					addErrorMessage(extendData,ResManager.loadKDString("当收益方式为固定频率收益时,收益方案不能为空。","SuretyBillSubmitValidator_1","tmc-fbd-business"));
				}
				if(EmptyUtil.isEmpty(suretyBill.getString("basis"))){
					addErrorMessage(extendData,ResManager.loadKDString("当收益方式为固定频率收益时,计息基准不能为空。","SuretyBillSubmitValidator_7","tmc-fbd-business"));
				}
			}

			DynamicObjectCollection creditEntry = suretyBill.getDynamicObjectCollection("entry_credit");
			DynamicObject investVarieties = suretyBill.getDynamicObject("investvarieties");
			// 非额度保证金，不允许关联额度
			if(EmptyUtil.isNoEmpty(investVarieties) && !investVarieties.getBoolean("islimitsurety") && EmptyUtil.isNoEmpty(creditEntry)){
				// Both limit checks apply only when an investment variety is set; without one,
				// credit and debt entries are not restricted.
				addErrorMessage(extendData,ResManager.loadKDString("非额度保证金不能关联授信。","SuretyBillSubmitValidator_8","tmc-fbd-business"));
			}

			// 额度保证金，不允许关联债务
			if(EmptyUtil.isNoEmpty(investVarieties) && investVarieties.getBoolean("islimitsurety") && EmptyUtil.isNoEmpty(suretyBill.getDynamicObjectCollection("entry"))){
				addErrorMessage(extendData,ResManager.loadKDString("额度保证金不能关联债务。","SuretyBillSubmitValidator_9","tmc-fbd-business"));
			}

			// 关联一笔授信额度单未关闭
			List<DynamicObject> creditNotClose = creditEntry.stream().filter(d -> !d.getBoolean("creditbillid.isclose")).collect(Collectors.toList());
			if(creditNotClose.size() > 1){
				addErrorMessage(extendData,ResManager.loadKDString("一笔保证金存入单只能关联一笔未关闭的授信额度单。","SuretyBillSubmitValidator_11","tmc-fbd-business"));
			}
			// Runs last, so an account error comes after every other message for the same bill.
			this.checkAccount(extendData, suretyBill);
		}

	}

	/**
	 * Compares the settlement and deposit accounts by id. The check applies only when both are
	 * set, so a missing account passes here.
	 */
	private void checkAccount(ExtendedDataEntity extendData, DynamicObject suretyBill) {
		DynamicObject settleAccount = suretyBill.getDynamicObject("settleaccount");
		DynamicObject finaAccount = suretyBill.getDynamicObject("finaccount");
		if (EmptyUtil.isNoEmpty(settleAccount) && EmptyUtil.isNoEmpty(finaAccount) && settleAccount.getLong("id") == finaAccount.getLong("id")) {
			this.addErrorMessage(extendData, ResManager.loadKDString("活期账户和保证金账户不能相同。", "SuretyBillSubmitValidator_13", "tmc-fbd-business"));
		}
	}

	/**
	 * Which rate is required depends on the interest type and the expiry date. A fixed or floating
	 * rate is demanded only when an expiry date is set. The demand rate is demanded only when
	 * there is no expiry date and the revenue way is not no-revenue.
	 */
	private void checkMustInputByInterestType(ExtendedDataEntity extendData,
			DynamicObject suretyBill) {
		// 利率类型为固定时，定期利率百分比不能为空
		String intType = suretyBill.getString("interesttype");
		Date expireDate = suretyBill.getDate("expiredate");
		// An interest type other than fixed or float, including an empty one, skips both rate
		// checks.
		if (StringUtils.equals(InterestTypeEnum.FIXED.getValue(), intType)){
			BigDecimal depositRate = suretyBill.getBigDecimal("interestrate");
			if(EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isEmpty(depositRate)){
				addErrorMessage(extendData,ResManager.loadKDString("定期利率（%）不能为空。","SuretyBillSubmitValidator_2","tmc-fbd-business"));
			}
		} else if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), intType)){
			DynamicObject referRate = suretyBill.getDynamicObject("referencerate");
			if(EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isEmpty(referRate)){
				addErrorMessage(extendData,ResManager.loadKDString("参考利率不能为空。","SuretyBillSubmitValidator_3","tmc-fbd-business"));
			}
		}


		// 收益方式不等于“无收益”且无到期日时，活期利率不能为空
		String revenueWay = suretyBill.getString("revenueway");
		if (!RevenueWayEnum.NOREVENUE.getValue().equals(revenueWay)){
            if (EmptyUtil.isEmpty(expireDate) && EmptyUtil.isEmpty(suretyBill.getBigDecimal("demandrate"))) {
				addErrorMessage(extendData,ResManager.loadKDString("活期利率不能为空。","SuretyBillSubmitValidator_5","tmc-fbd-business"));
            }
        }
	}
}
