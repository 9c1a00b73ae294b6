/*
 * Holds four attribute resource ids as fixed compile-time int constants, each named after its
 * attribute.
 */
package resources;

public final class ResourceIds {
    public static final int R_attr_alpha = 2131427358;
    public static final int R_attr_activityOpenEnterAnimation = 2131427373;
    public static final int R_attr_vpiCirclePageIndicatorStyle = 2131427390;
    public static final int R_attr_vpiIconPageIndicatorStyle = 2131427391;
}
