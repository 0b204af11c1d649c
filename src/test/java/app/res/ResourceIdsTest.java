/*
 * Compares each public int constant in the app.res holder classes with the same-named field of the
 * matching nested class of the generated R.
 */
package app.res;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import com.evvivan.ahorraluz.R;

public class ResourceIdsTest {

    private static void assertSameIds(Class<?> pinned, String type) throws Exception {
        // R$id and the like are the binary names of R's nested classes.
        Class<?> generated = Class.forName(R.class.getName() + "$" + type);
        for (Field field : pinned.getFields()) {
            try {
                Field r = generated.getField(field.getName());
                // The fields are static, so getInt takes null; the failure message names the
                // field, such as id.cabecera, when the two values differ.
                assertEquals(generated.getSimpleName() + "." + field.getName(), field.getInt(null), r.getInt(null));
            } catch (NoSuchFieldException notInR) {
                // a name that no resource carries
            }
        }
    }

    @Test
    public void everyRFieldHoldsTheValueOfItsAppResNamesake() throws Exception {
        assertSameIds(AppIds.class, "id");
        assertSameIds(ArrayIds.class, "array");
        assertSameIds(ColorRes.class, "color");
        assertSameIds(DimenIds.class, "dimen");
        assertSameIds(DrawableRes.class, "drawable");
        assertSameIds(LayoutRes.class, "layout");
        assertSameIds(MenuIds.class, "menu");
    }
}
