/*
 * Validates a rating record on save. The check runs only when the record is being saved as
 * enabled. In that case its effective date must not be earlier than the latest effective date
 * among enabled ratings for the same rating object. The lookup and comparison match the
 * enable-time check, with a separate message key.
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
 * @description 保存评级信息校验器
 */
public class GradeSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds enable to the selected fields because validate reads it to decide whether to check at
     * all.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = new ArrayList<>();
        sic.add("ratingtype");
        sic.add("ratingobject");
        sic.add("effectivedate");
        sic.add("enable");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] data) throws KDBizException {
        for (ExtendedDataEntity dataEntity : data) {
            DynamicObject gradeInfo = dataEntity.getDataEntity();
            // A record saved without enabling skips the date check entirely and always passes
            // here.
            if (gradeInfo.getBoolean("enable")) {// 保存并启用，才进行校验；否则不作保存并启用校验
                DynamicObject ratingobject = gradeInfo.getDynamicObject("ratingobject");
                QFilter filter = new QFilter("ratingobject", "=", ratingobject.getPkValue());
                QFilter filter1 = new QFilter("enable", "=", "1");
                // Filters enabled grades for the same rating object, newest effective date first,
                // so the first value holds the maximum date.
                Map<Object, DynamicObject> usedGrades = BusinessDataServiceHelper.loadFromCache("tbd_grade", "id,effectivedate,expirydate", new QFilter[]{filter, filter1},
                        " effectivedate desc ");
                if (!usedGrades.isEmpty()) {// 启用过评级，以启用过的评级数据的生效日期最大值为准
                    DynamicObject lastGradeInfo = usedGrades.values().iterator().next();
                    // Errors only when the stored maximum is strictly after the new date. An equal
                    // date passes.
                    if (lastGradeInfo.getDate("effectivedate").after(gradeInfo.getDate("effectivedate"))) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("该生效日期已存在或无效。", "GradeSaveValidator_0", "tmc-fbd-business"));
                    }
                }
            }
        }
    }
}
