/*
 * Audits surety append bills. Each referenced surety bill is loaded once into a shared cache. For
 * each append bill, the debt bills it guarantees get new actual surety totals, and these are
 * copied onto letter-of-credit rows of the cached surety bill. Credit limit is then released for
 * rows still being guaranteed, and the cached surety bills are saved once. beforeCommit
 * rebuilds amount, appendedamt and surplusamount from initamount and every audited append bill, so
 * the totals do not depend on adding amounts step by step, and then recalculates each surety
 * bill's revenue plan on the new amount.
 */
package kd.tmc.fbd.business.oppservice.suretyappend;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.SuretyStatusEnum;
import kd.tmc.fbd.common.helper.RevenuePlanCalHelper;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>担保追加 审核服务</p>
 */
public class SuretyAppendAuditService extends AbstractTmcBizOppService {

    /**
     * Separator used to join the property names passed to the load helpers.
     */
    private static final String COMMA_CHAR = ",";
    /**
     * Builds dotted paths to fields of the entry rows in the property list below.
     */
    private static final String PERIOD_CHAR = ".";

    /**
     * Properties loaded for each cached surety bill. The array is joined with commas into one
     * selector string in process.
     */
    private static final String[] SURETY_BILL_PROP = {
            "amount",                               // 担保金额
            "org",                                  // 担保申请机构
            "currency",                             // 担保币种
            "appendedamt",                          // 累计已追加担保金额
            "entry",                                // 被担保债权列表
            "surplusamount",                        // 可用担保余额
            String.join(PERIOD_CHAR,"entry","suretyamount"),        // 被担保债权列表.担保金额
            String.join(PERIOD_CHAR,"entry","debtamt"),                  // 被担保债权列表.债务金额
            String.join(PERIOD_CHAR,"entry","debtbillno"),              // 被担保债权列表.债务单编号
            String.join(PERIOD_CHAR,"entry","debtbillid"),              // 被担保债权列表.债务单Id
            String.join(PERIOD_CHAR,"entry","credit"),                  // 被担保债权列表.占用额度
            String.join(PERIOD_CHAR,"entry","debttype"),                // 被担保债权列表.债务单类型
            String.join(PERIOD_CHAR,"entry","debtcurrency")               // 被担保债权列表.债务币种
    };


    /**
     * Fields of the append bill and its entry rows that process and releaseCreditLimit read,
     * including the release amount and guarantee status used as the release filter.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("suretybill");
        selector.add("org");
        selector.add("currency");
        selector.add("appendamount");
        selector.add("releasecreditamt");//释放额度
        selector.add("entry");
        selector.add("entry.appendamt");
        selector.add("entry.debtcurrency");
        selector.add("entry.credit");
        selector.add("suretystatus");//判断是否释放额度
        selector.add("debttype");//债务单类型
        selector.add("debtbillid");//债务单id
        return selector;
    }

    @Override
    public void process(DynamicObject[] appendEntities) throws KDException {
        // Keyed by surety bill primary key, so several append bills in one batch that point at the
        // same surety bill share one loaded object. Their changes build up on that object and are
        // saved once at the end.
        Map<Object,DynamicObject> suretyBillMap = new HashMap<>(appendEntities.length);
        for (DynamicObject appendBill : appendEntities) {
            Object suretyBillId = appendBill.getDynamicObject("suretybill").getPkValue();
            // computeIfAbsent loads the surety bill only the first time its id is seen in the
            // batch.
            DynamicObject suretyBill = suretyBillMap.computeIfAbsent(suretyBillId,id->TmcDataServiceHelper.loadSingle(id,"fbd_suretybill",String.join(COMMA_CHAR,SURETY_BILL_PROP)));
            // 扫描该担保追加单被担保债权的债务单，设置实际担保金额
            List<DynamicObject> debtBillEntities = SuretyBillHelper.getWriteBackDebit("append",appendBill,true);
            // 更新数据
            SaveServiceHelper.save(debtBillEntities.toArray(new DynamicObject[0]));
            // Maps each saved debt bill's id to its totalsuretymoney. If two debt bills share an
            // id, the merge function keeps the first value.
            Map<Long, BigDecimal> debitBillMap = debtBillEntities.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getBigDecimal("totalsuretymoney"),(v1,v2)->v1));
            // 回写被担保债权列表 实际担保金额
            DynamicObjectCollection entryCol = suretyBill.getDynamicObjectCollection("entry");
            // Only letter-of-credit rows whose debt bill was just updated get a new suretyamount.
            // Other debt types keep their stored value.
            for(DynamicObject entry:entryCol){
                Long debtBillId = entry.getLong("debtbillid");
                String debtType = entry.getString("debttype");
                if(DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(debtType)){
                    if(debitBillMap.containsKey(debtBillId)){
                        BigDecimal suretyAmount = debitBillMap.get(debtBillId);
                        // An empty total leaves the row's existing suretyamount unchanged.
                        if(!EmptyUtil.isEmpty(suretyAmount)){
                            // 设置实际担保金额
                            entry.set("suretyamount",suretyAmount);
                        }
                    }
                }
            }

            // Called per append bill, after the debt bills for that bill have been saved.
            releaseCreditLimit(appendBill);
        }
        // One save covers every surety bill touched by the batch, with all entry updates applied.
        SaveServiceHelper.save(suretyBillMap.values().toArray(new DynamicObject[0]));
    }

    /**
     * 释放额度 对被占用金融授信额度的担保业务单据进行额度处理
     */
    private void releaseCreditLimit(DynamicObject appendBill) {
        // Keeps only entry rows in guaranteeing status that carry a non-empty release amount. It
        // groups them by debt type, because each type's debt bills live in a different entity.
        Map<String, List<DynamicObject>> appendDebitBillMaps = appendBill.getDynamicObjectCollection("entry").stream()
                .filter(o ->
                        SuretyStatusEnum.GUARANTING.getValue().equals(o.getString("suretystatus"))
                                && EmptyUtil.isNoEmpty(o.getBigDecimal("releasecreditamt")))
                .collect(Collectors.groupingBy(o -> o.getString("debttype"), Collectors.toList()));
        for (Map.Entry<String, List<DynamicObject>> entrySet : appendDebitBillMaps.entrySet()) {
            String debtType = entrySet.getKey();
            List<DynamicObject> appDebitEntry = entrySet.getValue();
            // Indexes rows by debt bill id so each loaded debt bill finds its row. If two rows
            // share an id, the first row wins.
            Map<Long, DynamicObject> appDebitMap = appDebitEntry.stream().collect(Collectors.toMap(k -> k.getLong("debtbillid"), v -> v, (r1, r2) -> r1));
            // The entity is resolved from the debt type through ProductTypeEnum, and only id and
            // billno are loaded for the debt bills in this group.
            DynamicObject[] debtBills = TmcDataServiceHelper.load(ProductTypeEnum.getEnumByFormId(debtType).getEntity(),
                    String.join(COMMA_CHAR, "id", "billno"),
                    new QFilter("id", QCP.in, appDebitMap.keySet()).toArray());
            for (DynamicObject debitBill : debtBills) {
                DynamicObject appDebit = appDebitMap.get(debitBill.getLong("id"));
                // A loaded debt bill with no matching row is skipped.
                if(EmptyUtil.isEmpty(appDebit)){ continue; }
                DynamicObject credit = appDebit.getDynamicObject("credit");
                BigDecimal releaseAmt = appDebit.getBigDecimal("releasecreditamt");
                // A row without an occupied credit or without a release amount causes no
                // credit-limit call.
                if(EmptyUtil.isEmpty(credit) || EmptyUtil.isEmpty(releaseAmt)){ continue; }
                // Returns releaseAmt of limit against this debt bill, using the append bill and
                // its id as the source and the current time as the date.
                CreditLimitServiceHelper.returnCreditLimit(
                        appendBill,
                        debitBill,
                        false,
                        releaseAmt,
                        appendBill.getLong("id"),
                        false,
                        new Date()
                );
            }
        }
    }

    /**
     * First rebuilds the surety amounts from stored data, then recalculates each referenced
     * surety bill's revenue plan on them.
     */
    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        //担保单金额后端重算
        List<Object> suretyBillIds = Arrays.stream(dataEntities)
                .map(appendBill -> appendBill.getDynamicObject("suretybill"))
                .map(suretyBill -> suretyBill.getPkValue())
                .distinct()
                .collect(Collectors.toList());

        // The surety bills are reloaded from the database with the amount fields only, after the
        // save in process.
        DynamicObject[] suretyBills = TmcDataServiceHelper.load("fbd_suretybill", String.join(COMMA_CHAR, "id","initamount","amount","releaseamount","surplusamount","appendedamt"), new QFilter("id", QCP.in,suretyBillIds).toArray());
        for (DynamicObject suretyBill : suretyBills){
            Long suretyBillId = suretyBill.getLong("id");
            // Queries, once per surety bill, every append bill in audit status that points to it.
            // The append total is taken from these stored bills rather than from this batch alone.
            DynamicObject[] appendBills = TmcDataServiceHelper.load("fbd_surety_append", String.join(COMMA_CHAR, "id","billno","appendamount"), new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue()).and("suretybill", QCP.equals,suretyBillId).toArray());
            //累计追加担保金额
            BigDecimal totalAppend = Arrays.stream(appendBills)
                    .map(appendBill -> appendBill.getBigDecimal("appendamount"))
                    .reduce(BigDecimal.ZERO,BigDecimal::add);
            // Example: initamount 1000 with audited appends of 200 and 300 gives totalAppend 500,
            // amount 1500 and appendedamt 500. amount is set before surplusamount, because the
            // surplus line reads the new amount.
            suretyBill.set("amount",suretyBill.getBigDecimal("initamount").add(totalAppend));
            suretyBill.set("appendedamt",totalAppend);
            // Continuing the example, a releaseamount of 100 gives surplusamount 1500 − 100 =
            // 1400.
            suretyBill.set("surplusamount",suretyBill.getBigDecimal("amount").subtract(suretyBill.getBigDecimal("releaseamount")));
        }

        // Saves only the recomputed amount fields loaded above.
        SaveServiceHelper.save(suretyBills);

        for (DynamicObject dataEntity : dataEntities) {
            // The surety bill id comes from the append bill's reference. A surety bill referenced
            // by several append bills is recalculated once for each of them.
            Long suretyBillId  = dataEntity.getDynamicObject("suretybill").getLong("id");
            RevenuePlanCalHelper.calRevenuePlan(suretyBillId,"fbd_suretybill",operationVariable);
        }
    }
}
