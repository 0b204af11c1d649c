/*
 * Holds named int values as public static, non-final fields of an abstract class, read as
 * DimenIds.name. They are declared in string order of the names, and the values rise in that
 * order.
 */
package app.res;

public abstract class DimenIds {

    /**
     * Values follow string order, not the number in the name: d1 is 2131165279, d10 is 2131165280
     * and d2 only 2131165288, so no value can be worked out from a suffix.
     */
    public static int d1 = 2131165279;
    public static int d10 = 2131165280;
    public static int d100 = 2131165281;
    public static int d12 = 2131165282;
    public static int d120 = 2131165283;
    public static int d130 = 2131165284;
    public static int d15 = 2131165285;
    public static int d150 = 2131165286;
    public static int d170 = 2131165287;
    public static int d2 = 2131165288;
    public static int d20 = 2131165289;
    public static int d200 = 2131165290;
    public static int d22 = 2131165291;
    public static int d25 = 2131165292;
    public static int d3 = 2131165293;
    public static int d30 = 2131165294;
    public static int d35 = 2131165295;
    public static int d36 = 2131165296;
    public static int d4 = 2131165297;
    public static int d40 = 2131165298;
    public static int d48 = 2131165299;
    public static int d5 = 2131165300;
    public static int d6 = 2131165301;
    public static int d60 = 2131165302;
    public static int d70 = 2131165303;
    public static int d8 = 2131165304;
    public static int d80 = 2131165305;
    public static int d90 = 2131165306;
    public static int dGraf = 2131165307;
    /**
     * fab_margin stands apart at 2131165361, between the d run, which ends at 2131165307, and the
     * s run.
     */
    public static int fab_margin = 2131165361;
    public static int s10 = 2131166246;
    public static int s12 = 2131166247;
    public static int s14 = 2131166248;
    public static int s15 = 2131166249;
    public static int s16 = 2131166250;
    public static int s18 = 2131166251;
    public static int s20 = 2131166252;
    public static int s25 = 2131166253;
    public static int s30 = 2131166254;
    public static int s40 = 2131166255;
    /**
     * The same string order puts s6 and s8 last in the s run, at 2131166256 and 2131166257.
     */
    public static int s6 = 2131166256;
    public static int s8 = 2131166257;
}
