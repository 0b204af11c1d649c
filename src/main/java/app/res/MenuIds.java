/*
 * Holds two consecutive int values as static fields of an abstract class.
 */
package app.res;

public abstract class MenuIds {

    public static int menu_main = 2131689472;
    public static int menu_navigation = 2131689473;
}
