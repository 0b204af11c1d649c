/*
 * Holds named int values as public static fields, read as ColorRes.name. The class is abstract, so
 * it cannot be created with new, and it holds no instance state. The fields are not final, so they
 * are not compile-time constants: they cannot serve as switch case labels, and a reassignment
 * anywhere is seen by every later reader. Names are in alphabetical order, and the values rise
 * along them, with gaps between groups.
 */
package app.res;

public abstract class ColorRes {

    /**
     * Neighbouring values are often consecutive but need not be: azul2 is azul plus one, yet
     * blanco jumps five past azul2.
     */
    public static int azul = 2131099677;
    public static int azul2 = 2131099678;
    public static int blanco = 2131099683;
    /**
     * The colorAccent family runs in step: the unsuffixed field is 2131099702 and colorAccentN is
     * that plus N minus one, so colorAccent5 is 2131099706. The primary, dark, super-dark, fondo
     * and text families use the same spacing.
     */
    public static int colorAccent = 2131099702;
    public static int colorAccent2 = 2131099703;
    public static int colorAccent3 = 2131099704;
    public static int colorAccent4 = 2131099705;
    public static int colorAccent5 = 2131099706;
    public static int colorAccent6 = 2131099707;
    public static int colorAccent7 = 2131099708;
    public static int colorAccent8 = 2131099709;
    public static int colorPrimary = 2131099710;
    public static int colorPrimary2 = 2131099711;
    public static int colorPrimary3 = 2131099712;
    public static int colorPrimary4 = 2131099713;
    public static int colorPrimary5 = 2131099714;
    public static int colorPrimary6 = 2131099715;
    public static int colorPrimary7 = 2131099716;
    public static int colorPrimary8 = 2131099717;
    public static int colorPrimaryDark = 2131099718;
    public static int colorPrimaryDark2 = 2131099719;
    public static int colorPrimaryDark3 = 2131099720;
    public static int colorPrimaryDark4 = 2131099721;
    public static int colorPrimaryDark5 = 2131099722;
    public static int colorPrimaryDark6 = 2131099723;
    public static int colorPrimaryDark7 = 2131099724;
    public static int colorPrimaryDark8 = 2131099725;
    /**
     * colorPrimarySuperDark8, at 2131099733, ends the unbroken run of 32 values that starts at
     * colorAccent; then fondo jumps to 2131099789.
     */
    public static int colorPrimarySuperDark = 2131099726;
    public static int colorPrimarySuperDark2 = 2131099727;
    public static int colorPrimarySuperDark3 = 2131099728;
    public static int colorPrimarySuperDark4 = 2131099729;
    public static int colorPrimarySuperDark5 = 2131099730;
    public static int colorPrimarySuperDark6 = 2131099731;
    public static int colorPrimarySuperDark7 = 2131099732;
    public static int colorPrimarySuperDark8 = 2131099733;
    public static int fondo = 2131099789;
    public static int fondo2 = 2131099790;
    public static int fondo3 = 2131099791;
    public static int fondo4 = 2131099792;
    public static int fondo5 = 2131099793;
    public static int fondo6 = 2131099794;
    public static int fondo7 = 2131099795;
    public static int fondo8 = 2131099796;
    /**
     * fondohora1 and fondohora2 follow straight after fondo8, at 2131099797 and 2131099798.
     */
    public static int fondohora1 = 2131099797;
    public static int fondohora2 = 2131099798;
    public static int gris1 = 2131099801;
    public static int gris2 = 2131099802;
    public static int gris_claro = 2131099803;
    public static int hora1 = 2131099806;
    public static int hora2 = 2131099807;
    public static int naranja = 2131100633;
    public static int naranjaCartel = 2131100634;
    public static int negro2 = 2131100635;
    public static int negrotransp = 2131100636;
    public static int neutroCartel = 2131100637;
    public static int rojo = 2131100652;
    public static int rojoAviso = 2131100653;
    public static int rojoCartel = 2131100654;
    public static int rojoPrecio = 2131100655;
    /**
     * textColorPrimary through textColorSecondary8 form one run of 16 values, from 2131100666 to
     * 2131100681, with the primary set first.
     */
    public static int textColorPrimary = 2131100666;
    public static int textColorPrimary2 = 2131100667;
    public static int textColorPrimary3 = 2131100668;
    public static int textColorPrimary4 = 2131100669;
    public static int textColorPrimary5 = 2131100670;
    public static int textColorPrimary6 = 2131100671;
    public static int textColorPrimary7 = 2131100672;
    public static int textColorPrimary8 = 2131100673;
    public static int textColorSecondary = 2131100674;
    public static int textColorSecondary2 = 2131100675;
    public static int textColorSecondary3 = 2131100676;
    public static int textColorSecondary4 = 2131100677;
    public static int textColorSecondary5 = 2131100678;
    public static int textColorSecondary6 = 2131100679;
    public static int textColorSecondary7 = 2131100680;
    public static int textColorSecondary8 = 2131100681;
    public static int verde = 2131100684;
    public static int verdeCartel = 2131100685;
}
