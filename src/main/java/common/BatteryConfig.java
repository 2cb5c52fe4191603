package common;

public class BatteryConfig {
    public static float chargeMinutesPerPercent = 1.5f;
    public static float dischargeMinutesPerPercent = 6f;
}
