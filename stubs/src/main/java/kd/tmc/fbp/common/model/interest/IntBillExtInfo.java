/*
 * Platform-library replacement: an interest period whose pieces carry their floating part.
 */
package kd.tmc.fbp.common.model.interest;

import java.util.ArrayList;
import java.util.List;

public class IntBillExtInfo extends IntBillInfo {

    public List<IntBillDetailExtInfo> getExtDetails() {
        List<IntBillDetailExtInfo> details = new ArrayList<>();
        getDetails().forEach(detail -> details.add((IntBillDetailExtInfo) detail));
        return details;
    }

    /** A copy of the bill whose pieces are copied as extended pieces. */
    public static IntBillExtInfo clone(IntBillInfo source) {
        IntBillExtInfo copy = new IntBillExtInfo();
        copy.setAmount(source.getAmount());
        copy.setBizDate(source.getBizDate());
        copy.setBeginDate(source.getBeginDate());
        copy.setEndDate(source.getEndDate());
        List<IntBillDetailInfo> details = new ArrayList<>();
        for (IntBillDetailInfo detail : source.getDetails()) {
            IntBillDetailExtInfo extDetail = new IntBillDetailExtInfo();
            extDetail.setBeginDate(detail.getBeginDate());
            extDetail.setEndDate(detail.getEndDate());
            extDetail.setDays(detail.getDays());
            extDetail.setPrinciple(detail.getPrinciple());
            extDetail.setRate(detail.getRate());
            extDetail.setAmount(detail.getAmount());
            extDetail.setIntType(detail.getIntType());
            extDetail.setLastTotalInt(detail.getLastTotalInt());
            extDetail.setCurTotalInt(detail.getCurTotalInt());
            extDetail.setYearDays(detail.getYearDays());
            if (detail instanceof IntBillDetailExtInfo) {
                extDetail.setFloatRate(((IntBillDetailExtInfo) detail).getFloatRate());
                extDetail.setFloatInt(((IntBillDetailExtInfo) detail).getFloatInt());
            }
            details.add(extDetail);
        }
        copy.setDetails(details);
        return copy;
    }
}
