/*
 * Turns a subscription billing period code into a count and a unit for display. Only five codes
 * are recognized and anything else returns null, while a null argument throws NullPointerException
 * from the String switch.
 */
package com.privedex.util;

import java.util.AbstractMap;

public class SubscriptionPeriodUtils {
    public static AbstractMap.SimpleEntry<String, String> parsePeriod(String period) {
        switch (period) {
            case "P1M":
                return new AbstractMap.SimpleEntry<>("1", "Month");
            case "P3M":
                return new AbstractMap.SimpleEntry<>("3", "Month");
            case "P6M":
                return new AbstractMap.SimpleEntry<>("6", "Month");
            // A year is reported as 12 months, so callers get "12" and "Month", never a Year unit.
            case "P1Y":
                return new AbstractMap.SimpleEntry<>("12", "Month");
            case "P1W":
                return new AbstractMap.SimpleEntry<>("1", "Week");
            default:
                return null;
        }
    }
}
