/*
 * Checks, when a rating record is enabled, that its effective date does not fall before the latest
 * effective date among enabled ratings for the same rating object. It loads the enabled grades for
 * that object sorted by effective date descending. It then compares only the first one against the
 * record.
 */
package kd.tmc.fbd.business.validate.grade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @description 启用评级信息校验器
 */
public class GradeEnableValidator extends AbstractTmcBizOppValidator {

    /**
     * Loads only the fields validate reads; ratingobject supplies the key for the lookup.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = new ArrayList<>();
        sic.add("ratingtype");
        sic.add("ratingobject");
        sic.add("effectivedate");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] data) throws KDBizException {
        for (ExtendedDataEntity dataEntity : data) {
            DynamicObject gradeInfo = dataEntity.getDataEntity();
            DynamicObject ratingobject = gradeInfo.getDynamicObject("ratingobject");
            // Matches grades by the rating object's primary key. Together with enable = 1, only
            // already-enabled grades for the same object are considered.
            QFilter filter = new QFilter("ratingobject", "=", ratingobject.getPkValue());
            QFilter filter1 = new QFilter("enable", "=", "1");
            Map<Object, DynamicObject> usedGrades = BusinessDataServiceHelper.loadFromCache("tbd_grade", "id,effectivedate,expirydate", new QFilter[]{filter, filter1}, " effectivedate desc ");
            if (!usedGrades.isEmpty()) {// 启用过评级，以启用过的评级数据的生效日期最大值为准
                // The first value is treated as the newest grade because the query sorts by
                // effective date descending.
                DynamicObject lastGradeInfo = usedGrades.values().iterator().next();
                // Only a strictly later existing date fails. For example, an existing date of the
                // 10th against a new date of the 5th gives an error, while a new date of the 10th
                // or later passes.
                if (lastGradeInfo.getDate("effectivedate").after(gradeInfo.getDate("effectivedate"))) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("该生效日期已存在或无效。", "GradeEnableValidator_0", "tmc-fbd-business"));
                }
            }
        }
    }
}
