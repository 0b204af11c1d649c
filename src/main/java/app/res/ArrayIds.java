/*
 * Holds seven consecutive int values, 2130903040 through 2130903046, in static fields read by
 * class name; being abstract, the class cannot be created with new.
 */
package app.res;

public abstract class ArrayIds {

    public static int aquehorahoraselectro = 2130903040;
    public static int aquehoraminutos = 2130903041;
    public static int bombillas = 2130903042;
    public static int horas = 2130903043;
    public static int idtemas = 2130903044;
    public static int temas = 2130903045;
    public static int zonas = 2130903046;
}
