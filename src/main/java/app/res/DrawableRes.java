/*
 * Holds named int values as public static, non-final fields of an abstract class, read as
 * DrawableRes.name; names are in alphabetical order and values rise along them. naranja, rojo and
 * verde share simple names with fields in ColorRes but hold different values. Code that
 * static-imports both classes must therefore qualify these names to avoid an ambiguous reference.
 */
package app.res;

public abstract class DrawableRes {

    public static int a = 2131230760;
    public static int actual = 2131230840;
    public static int baseline_warning_24 = 2131230846;
    public static int checkbox_bombilla = 2131230855;
    public static int danger = 2131230875;
    public static int divider_green = 2131230881;
    public static int edit_24 = 2131230882;
    public static int euro = 2131230883;
    public static int fondo1 = 2131230884;
    public static int gradient_autoconsumo = 2131230887;
    public static int gradient_pvpc = 2131230888;
    /**
     * The ic_ entries span 2131230889 to 2131230935 with gaps, for example 2131230892 for ic_apps
     * then 2131230895 for ic_baja, so no value can be computed from a neighbour.
     */
    public static int ic_add_black_24dp = 2131230889;
    public static int ic_alarm_gris = 2131230890;
    public static int ic_alarm_verde = 2131230891;
    public static int ic_apps = 2131230892;
    public static int ic_baja = 2131230895;
    public static int ic_bar_chart = 2131230896;
    public static int ic_baseline_access_time_24 = 2131230897;
    public static int ic_baseline_add_alert_24 = 2131230898;
    public static int ic_baseline_energy_savings_leaf_24 = 2131230899;
    public static int ic_baseline_people_24 = 2131230900;
    public static int ic_calculator = 2131230901;
    public static int ic_delete_black_24dp = 2131230910;
    public static int ic_keyboard_arrow_down_black_24dp = 2131230913;
    public static int ic_keyboard_arrow_left_black_24dp = 2131230914;
    public static int ic_keyboard_arrow_right_black_24dp = 2131230915;
    public static int ic_lightbulb_outline_black_24dp = 2131230917;
    public static int ic_menu_black_24dp = 2131230921;
    public static int ic_notifications_active_black_24dp = 2131230927;
    public static int ic_place_black_24dp = 2131230928;
    public static int ic_question = 2131230929;
    public static int ic_refresh = 2131230930;
    public static int ic_settings = 2131230932;
    public static int ic_share_black_24dp = 2131230933;
    public static int ic_sube = 2131230934;
    public static int ic_view_comfy_black_24dp = 2131230935;
    public static int layout_caja = 2131230936;
    public static int logo72 = 2131230937;
    public static int logo_noti = 2131230938;
    public static int maximoahorro = 2131230961;
    public static int mejorpeor = 2131230962;
    /**
     * naranja here is 2131231000, a field distinct from ColorRes.naranja at 2131100633.
     */
    public static int naranja = 2131231000;
    /**
     * promo, promocasa and promonoticias hold three consecutive values, 2131231018 to 2131231020.
     */
    public static int promo = 2131231018;
    public static int promocasa = 2131231019;
    public static int promonoticias = 2131231020;
    public static int rojo = 2131231021;
    public static int splash = 2131231022;
    public static int tabla = 2131231023;
    public static int tema = 2131231024;
    public static int verde = 2131231028;
}
