/*
 * The business types of a predicted business record: finance and corporate lending are
 * liabilities; deposit and investment are the investment (asset) types; operating records only
 * hold the cash flows entered.
 */
package kd.tmc.fbd.common.enums;

public enum PredictBizTypeEnum {
    FINANCE("finance"), CORLEND("corlend"), DEPOSIT("deposit"), INVEST("invest"), OPERATE("operate");

    private final String value;

    PredictBizTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isFinanceType(String value) {
        return FINANCE.value.equals(value);
    }

    public static boolean isCorLend(String value) {
        return CORLEND.value.equals(value);
    }

    public static boolean isDepositBiz(String value) {
        return DEPOSIT.value.equals(value);
    }

    public static boolean isInvestBiz(String value) {
        return INVEST.value.equals(value);
    }

    /** Deposit and investment records, which have no rate reset and no repayment plan. */
    public static boolean isInvestType(String value) {
        return isDepositBiz(value) || isInvestBiz(value);
    }

    public static boolean isOperateType(String value) {
        return OPERATE.value.equals(value);
    }
}
