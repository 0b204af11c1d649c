/*
 * Holds named int values as public static, non-final fields of an abstract class, read as
 * LayoutRes.name; names are in alphabetical order and values rise along them.
 */
package app.res;

public abstract class LayoutRes {

    public static int autoconsumo = 2131558429;
    public static int avisarme = 2131558430;
    public static int bonosocial = 2131558431;
    public static int detalle_electro = 2131558450;
    public static int elem_electro = 2131558451;
    public static int elemento_lista = 2131558452;
    public static int grafico = 2131558454;
    /**
     * help through help4 are consecutive, from 2131558455 to 2131558458, so helpN is help plus N
     * minus one.
     */
    public static int help = 2131558455;
    public static int help2 = 2131558456;
    public static int help3 = 2131558457;
    public static int help4 = 2131558458;
    public static int help_consejos = 2131558459;
    public static int help_spot = 2131558460;
    public static int leds = 2131558464;
    public static int main = 2131558472;
    public static int marker_grafico = 2131558473;
    public static int mensaje = 2131558488;
    public static int navheader = 2131558521;
    public static int spinner_menu = 2131558557;
    public static int spot = 2131558558;
    /**
     * The five tab_ entries run without gaps from 2131558560 to 2131558564.
     */
    public static int tab_acercade = 2131558560;
    public static int tab_electro = 2131558561;
    public static int tab_evolucion = 2131558562;
    public static int tab_listados = 2131558563;
    public static int tab_resumen = 2131558564;
    public static int veralarmas = 2131558565;
    public static int widget = 2131558566;
}
