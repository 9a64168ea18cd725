/*
 * Reverses the audit of surety append bills. Each referenced surety bill is loaded once into a
 * shared cache, and its amount, appendedamt and surplusamount are reduced by each append amount.
 * The debt bills are rewritten with reduced surety totals, which are copied onto letter-of-credit
 * rows. Earlier credit-limit releases are cancelled, and the surety bill's new amount is copied
 * onto the append bill. Cached surety bills are saved once. beforeCommit only recalculates revenue
 * plans, so the surety totals rest on the subtractions made in process.
 */
package kd.tmc.fbd.business.oppservice.suretyappend;

import java.math.BigDecimal;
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
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>担保追加 反审核服务</p>
 */
public class SuretyAppendUnAuditService extends AbstractTmcBizOppService {

    /**
     * Separator for joining the property list into one selector string.
     */
    private static final String COMMA_CHAR = ",";
    /**
     * Builds dotted paths to fields of the entry rows in the property list below.
     */
    private static final String PERIOD_CHAR = ".";

    /**
     * Surety bill properties loaded into the cache, including the three amounts that process
     * reduces and the entry fields used for the letter-of-credit write-back.
     */
    private static final String[] SURETY_BILL_PROP = {
            "amount",                               // 担保金额
            "org",                                  // 担保申请机构
            "currency",                             // 担保币种
            "appendedamt",                          // 累计已追加担保金额
            "entry",                                // 被担保债权列表
            "amount",                               // 担保金额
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
     * Also reads debtamt and the append bill's amount field, which process overwrites with the
     * surety bill's new amount.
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
        selector.add("debtamt");
        selector.add("amount");//担保单金额
        return selector;
    }

    @Override
    public void process(DynamicObject[] appendEntities) throws KDException {
        // Shared per surety bill primary key, so reversals from several append bills on the same
        // surety bill subtract from one object in turn.
        Map<Object,DynamicObject> suretyBillMap = new HashMap<>(appendEntities.length);
        for (DynamicObject appendBill : appendEntities) {
            Object suretyBillId = appendBill.getDynamicObject("suretybill").getPkValue();
            // The surety bill is loaded only when its id first appears in the batch.
            DynamicObject suretyBill = suretyBillMap.computeIfAbsent(suretyBillId,id->TmcDataServiceHelper.loadSingle(id,"fbd_suretybill",String.join(COMMA_CHAR,SURETY_BILL_PROP)));

            //担保金额、累计已追加担保金额、可用担保余额扣减本次追加金额
            suretyBill.set("amount", suretyBill.getBigDecimal("amount").subtract(appendBill.getBigDecimal("appendamount")));
            // Example: amount 1500, appendedamt 500 and surplusamount 1400 with appendamount 200
            // become 1300, 300 and 1200. A second append bill for the same surety bill subtracts
            // again from these reduced values.
            suretyBill.set("appendedamt", suretyBill.getBigDecimal("appendedamt").subtract(appendBill.getBigDecimal("appendamount")));
            suretyBill.set("surplusamount", suretyBill.getBigDecimal("surplusamount").subtract(appendBill.getBigDecimal("appendamount")));
            // 扫描该担保追加单被担保债权的债务单，设置实际担保金额
            List<DynamicObject> debtBillEntities = SuretyBillHelper.getWriteBackDebit("append",appendBill,false);
            // 更新数据
            SaveServiceHelper.save(debtBillEntities.toArray(new DynamicObject[0]));
            // Maps debt bill id to the new totalsuretymoney. No merge function is given, so a
            // repeated id makes toMap throw IllegalStateException.
            Map<Long, BigDecimal> debitBillMap = debtBillEntities.stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getBigDecimal("totalsuretymoney")));
            // 回写被担保债权列表 实际担保金额
            DynamicObjectCollection entryCol = suretyBill.getDynamicObjectCollection("entry");
            for(DynamicObject entry:entryCol){
                // Only letter-of-credit rows are rewritten. Other debt types keep their
                // suretyamount.
                if(DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(entry.getString("debttype"))){
                    if(debitBillMap.containsKey(entry.getLong("debtbillid"))){
                        BigDecimal suretyAmount = debitBillMap.get(entry.getLong("debtbillid"));
                        // An empty total leaves the row unchanged.
                        if(EmptyUtil.isEmpty(suretyAmount)){
                            continue;
                        }
                        entry.set("suretyamount", suretyAmount);
                    }
                }
            }

            // Cancels earlier releases for this append bill. The next step then copies the reduced
            // surety amount onto the append bill's amount field.
            releaseCreditLimit(appendBill);
            //担保单金额同步到追加单
            appendBill.set("amount", suretyBill.getBigDecimal("amount"));
        }
        // One save for all cached surety bills after every append bill has been processed.
        SaveServiceHelper.save(suretyBillMap.values().toArray(new DynamicObject[0]));
    }

    /**
     * 撤销释放额度 对被占用金融授信额度的担保业务单据进行额度处理
     */
    private void releaseCreditLimit(DynamicObject appendBill) {
        // Uses the same filter as the audit release: guaranteeing rows with a non-empty release
        // amount, grouped by debt type so each group loads from its own entity.
        Map<String, List<DynamicObject>> appendDebitBillMaps = appendBill.getDynamicObjectCollection("entry").stream()
                .filter(o ->
                        SuretyStatusEnum.GUARANTING.getValue().equals(o.getString("suretystatus"))
                                && EmptyUtil.isNoEmpty(o.getBigDecimal("releasecreditamt")))
                .collect(Collectors.groupingBy(o -> o.getString("debttype"), Collectors.toList()));
        for (Map.Entry<String, List<DynamicObject>> entrySet : appendDebitBillMaps.entrySet()) {
            String debtType = entrySet.getKey();
            List<DynamicObject> appDebitEntry = entrySet.getValue();
            // Row lookup by debt bill id. If ids repeat, the first row is kept.
            Map<Long, DynamicObject> appDebitMap = appDebitEntry.stream().collect(Collectors.toMap(k -> k.getLong("debtbillid"), v -> v, (r1, r2) -> r1));
            // The debt bill entity comes from the debt type via ProductTypeEnum, and only id and
            // billno are loaded.
            DynamicObject[] debtBills = TmcDataServiceHelper.load(ProductTypeEnum.getEnumByFormId(debtType).getEntity(),
                    String.join(COMMA_CHAR, "id", "billno"),
                    new QFilter("id", QCP.in, appDebitMap.keySet()).toArray());
            for (DynamicObject debitBill : debtBills) {
                DynamicObject appDebit = appDebitMap.get(debitBill.getLong("id"));
                if(EmptyUtil.isEmpty(appDebit)){ continue; }
                DynamicObject credit = appDebit.getDynamicObject("credit");
                BigDecimal releaseAmt = appDebit.getBigDecimal("releasecreditamt");
                // Rows lacking a credit or a release amount are skipped, so only rows that
                // qualified for release are cancelled.
                if(EmptyUtil.isEmpty(credit) || EmptyUtil.isEmpty(releaseAmt)){ continue; }
                // Cancels the release of releaseAmt on this debt bill, recorded against the append
                // bill and its id.
                CreditLimitServiceHelper.cancelReturnCreditLimit(
                        appendBill,
                        debitBill,
                        false,
                        releaseAmt,
                        appendBill.getLong("id")
                );
            }
        }
    }

    /**
     * Recalculates the revenue plan of each referenced surety bill. A surety bill referenced by
     * several append bills is recalculated once for each of them.
     */
    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        for (DynamicObject dataEntity : dataEntities) {
            Long suretyBillId  = dataEntity.getDynamicObject("suretybill").getLong("id");
            RevenuePlanCalHelper.calRevenuePlan(suretyBillId,"fbd_suretybill",operationVariable);
        }
    }
}
