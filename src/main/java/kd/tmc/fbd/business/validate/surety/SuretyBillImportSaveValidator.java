/*
 * Checks imported surety bills before save, one entity at a time. First, the product factory must
 * exist in fbd_investmodel_surety together with the bill's investvarieties. Second, the settle
 * account's bank must be the deposit institution in finorginfo. Third, no debt entry may repeat a
 * debttype and debtbillno pair. getSelector loads the fields these checks read. validate records
 * failures with addErrorMessage instead of throwing, so every rule runs and one bill can collect
 * several messages.
 */
package kd.tmc.fbd.business.validate.surety;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金管理-导入保存校验
 * 保证金模型，金融机构，账号开户行要校验一致性；
 */
public class SuretyBillImportSaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds to the base list the properties validate reads, including the entry sub-fields
        // debttype and debtbillno used by the duplicate check.
        List<String> selector = super.getSelector();
        selector.add("investvarieties");
        selector.add("productfactory");
        selector.add("finorginfo");
        selector.add("settleaccount");
        selector.add("entry");
        selector.add("entry.debttype");
        selector.add("entry.debtbillno");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject suretyBill = extendData.getDataEntity();

            // 保证金模型需与保证金品种一致
            DynamicObject productFactory = suretyBill.getDynamicObject("productfactory");
            DynamicObject investVarieties = suretyBill.getDynamicObject("investvarieties");
            // The model–variety check runs only when both references are filled; if either is
            // empty it is skipped here.
            if (EmptyUtil.isNoEmpty(productFactory) && EmptyUtil.isNoEmpty(investVarieties)) {
                long productFactoryId = productFactory.getLong("id");
                long investId = investVarieties.getLong("id");
                // Filtering on both id and investvarieties returns a row only if that model is
                // linked to that variety; e.g. model 10 linked to variety 3 gives null when the
                // bill carries variety 4.
                QFilter qFilter = new QFilter("id", "=", productFactoryId).and("investvarieties", "=", investId);
                DynamicObject productFactoryDB = QueryServiceHelper.queryOne("fbd_investmodel_surety", "id,investvarieties",
                        new QFilter[]{qFilter});
                if (productFactoryDB == null) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("保证金品种与保证金模型不匹配，请检查。",
                            "SuretyBillImportSaveValidator_02", "tmc-fbd-business"));
                }
            }

            // 保证金账户的开户行与存款机构一致
            DynamicObject finOrgInfo = suretyBill.getDynamicObject("finorginfo");
            DynamicObject settleAccount = suretyBill.getDynamicObject("settleaccount");
            if (EmptyUtil.isNoEmpty(settleAccount) && EmptyUtil.isNoEmpty(finOrgInfo)
                    && settleAccount.getLong("bank.id") != finOrgInfo.getLong("id")) {
                this.addErrorMessage(extendData, ResManager.loadKDString("保证金账户的开户行与存款机构不一致，请检查。",
                        "SuretyBillImportSaveValidator_03", "tmc-fbd-business"));
            }

            // 债务信息分录中的债务来源单据不能重复
            DynamicObjectCollection entrys = suretyBill.getDynamicObjectCollection("entry");
            if (EmptyUtil.isNoEmpty(entrys)) {
                // 只取债务类型和债务单据编号都已填写的分录
                List<DynamicObject> debtEntrys = entrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getString("debttype")) && EmptyUtil.isNoEmpty(
                        o.getString("debtbillno"))).collect(Collectors.toList());
                // 已出现的“债务类型#债务单据编号”
                Set<String> typeDebtbillNos = new HashSet<>(entrys.size());
                // Entries missing a type or a number were filtered out above, so they never count
                // as duplicates. The key joins type and number with '#': (A, 001) twice hits
                // "A#001" the second time, while (A, 001) and (B, 001) do not clash.
                for (DynamicObject debtEntry : debtEntrys) {
                    String debtType = debtEntry.getString("debttype");
                    String debtbillNo = debtEntry.getString("debtbillno");

                    // 手工录入的应付票据允许录入多个相同的债务来源单据编号
                    if (!DebtBillTypeEnum.CDM_PAYABLEBILL_AP_MANUAL.getValue().equals(debtType) && typeDebtbillNos.contains(debtType + "#" + debtbillNo)) {
                        this.addErrorMessage(extendData, ResManager.loadKDString("债务信息分录中不能有相同债务来源单据。",
                                "SuretyBillImportSaveValidator_01", "tmc-fbd-business"));
                    }
                    typeDebtbillNos.add(debtType + "#" + debtbillNo);
                }
            }
        }
    }

}
