/*
 * Tests the price and time formatting helpers with fixed values, including duration formatting
 * under a non-UTC default time zone.
 */
package com.talrizo.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.TimeZone;

public class FormatTest {

    @Test
    public void pricesShowYuanWithoutTrailingZerosAndDailyPriceWithTwoDecimals() {
        // Trailing zeros are dropped: "198.00" gives "198", "19.90" gives "19.9" and zero gives
        // "0".
        assertEquals("198", PriceUtil.formatPrice(new BigDecimal("198.00")));
        assertEquals("19.9", PriceUtil.formatPrice(new BigDecimal("19.90")));
        assertEquals("0", PriceUtil.formatPrice(new BigDecimal("0.00")));
        // 198 / 365 is about 0.5425, rounded to two decimals "0.54". The one-argument form also
        // keeps two decimals, so 19.9 gives "19.90".
        assertEquals("0.54", PriceUtil.formatDecimal(198.0 / 365.0, 2));
        assertEquals("19.90", PriceUtil.formatDecimal(19.9));
    }

    @Test
    public void durationsIgnoreTheTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        // A UTC+8 default would shift the results if durations were formatted as wall-clock times.
        // The finally block restores the saved zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 3723000 ms is 1 h 2 min 3 s. With only minutes in the pattern, all 62 minutes show
            // as "62:03", and 1500000 ms is 25 minutes.
            assertEquals("01:02:03", TimeUtils.formatTime("kk:mm:ss", 3723000));
            assertEquals("00:00", TimeUtils.formatTime("mm:ss", 0));
            assertEquals("62:03", TimeUtils.formatTime("mm:ss", 3723000));
            assertEquals("25分钟", TimeUtils.formatTime("mm分钟", 1500000));
            assertEquals("01:00:00", TimeUtils.formatDuration(3600000));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
