package ata.crayfish;

import ata.core.util.Utility;

public class StringUtility {

    /**
     * grouped separates thousands: 1234567 gives "1,234,567". abbreviated shortens values of more
     * than six digits as Utility.formatDecimal(value, true) does ("12,345.68K"), grouped or not.
     */
    public static String formatDecimal(long value, boolean grouped, boolean abbreviated) {
        if (grouped || abbreviated) {
            return Utility.formatDecimal(value, abbreviated);
        }
        return Long.toString(value);
    }
}
