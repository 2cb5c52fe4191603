/*
 * Fixed rates, in minutes per percent of battery, for charging and discharging.
 */
package common;

public class BatteryConfig {
    public static final float chargeMinutesPerPercent = 1.5f;
    public static final float dischargeMinutesPerPercent = 6f;
}
