/*
 * Stops saving a lending market rate when another record already exists with the same lending
 * market, currency, term category and publish date. It looks up a matching id through a cached
 * single-row load. It rejects the save only when the match is a different record.
 */
package kd.tmc.fbd.business.validate.lendingmarketrate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class LendingMarketRateSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for(ExtendedDataEntity entity:dataEntities){
            DynamicObject dataModel = entity.getDataEntity();
            DynamicObject lendingMarketDB = queryLendingMarketData(dataModel);
            Long id = dataModel.getLong("id");
            // A match with the same id is the record itself being re-saved, so editing an existing
            // rate is allowed. No match also passes.
            if(lendingMarketDB!=null && !id.equals(lendingMarketDB.getLong("id"))){
                this.addErrorMessage(entity, ResManager.loadKDString("已经存在相同期限的利率值，不能进行新增操作。",
                        "LendingMarketRateSaveValidator_0", "tmc-fbd-business"));
            }
        }
    }

    /**
     * Returns the id row of a stored rate matching all four keys, or null.
     */
    private DynamicObject queryLendingMarketData(DynamicObject dataModel) {
        DynamicObject lendingMarketDB = null;
        DynamicObject lendingMarket = (DynamicObject) dataModel.get("lendingmarket");
        DynamicObject currency = (DynamicObject) dataModel.get("currency");
        DynamicObject termCategory = (DynamicObject) dataModel.get("termcategory");
        // If lending market, currency or term category is unset, no query runs and null is
        // returned, so the uniqueness rule is not applied.
        if (null != lendingMarket && null != currency && null != termCategory) {
            QFilter filter1 = new QFilter("currency", "=", currency.getLong("id"));
            QFilter filter2 = new QFilter("lendingmarket", "=", lendingMarket.getLong("id"));
            QFilter filter4 = new QFilter("termcategory", "=", termCategory.getLong("id"));
            QFilter filter3 = new QFilter("publishdate", "=", dataModel.getDate("publishdate"));
            // All four filters must match. The publish date is compared for equality with the
            // value as it is stored on the record.
            lendingMarketDB = BusinessDataServiceHelper.loadSingleFromCache("fbd_loanmarketrate", "id", new QFilter[]{
                    filter1, filter2, filter3,filter4
            });
        }

        return lendingMarketDB;
    }
}
