/*
 * Platform-library replacement: the quotes of a reference rate, read from "md_datarate"
 * (referrate.number, bizdate, endprice).
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MarketDataServiceHelper {

    /** The quotes dated from begin to end, plus the latest one before begin, as date to rate. */
    public static Map<Date, BigDecimal> referRate(String number, Date begin, Date end) {
        TreeMap<Date, BigDecimal> quotes = new TreeMap<>();
        for (DynamicObject quote : QueryServiceHelper.query("md_datarate", "bizdate,endprice",
                new QFilter("referrate.number", "=", number).toArray())) {
            quotes.put(quote.getDate("bizdate"), quote.getBigDecimal("endprice"));
        }
        Map<Date, BigDecimal> rates = new TreeMap<>(quotes.subMap(begin, true, end, true));
        Map.Entry<Date, BigDecimal> before = quotes.lowerEntry(begin);
        if (before != null) {
            rates.put(before.getKey(), before.getValue());
        }
        return rates;
    }
}
