/*
 * Two shared argument key strings, declared as mutable static fields.
 */
package ads.sdk;

/**
 * 参数键
 */
public class ArgKeys {
    public static String cpmForFloor = "arg_cpm_for_floor";
    public static String adDataInfo = "arg_ad_data_info";
}
