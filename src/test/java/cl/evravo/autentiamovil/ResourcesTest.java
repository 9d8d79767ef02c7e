/*
 * Checks the app's resources under Robolectric in two ways. The first test maps each layout to its
 * generated view-binding class by converting the snake_case name to PascalCase, inflates it by
 * reflection, and collects every failure before failing once. The second test reads every static
 * int field of the R classes of the app and barcode modules. It checks that each id resolves back
 * to the same type and entry name.
 */
package cl.evravo.autentiamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Wrapping the application in AppTheme lets layouts that reference theme attributes inflate.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyLayoutInflatesIntoItsViewBindingClass() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        for (Field layout : R.layout.class.getFields()) {
            // For example, the layout activity_main maps to ActivityMainBinding in the databinding
            // package.
            String binding = "cl.evravo.autentiamovil.databinding." + pascal(layout.getName()) + "Binding";
            try {
                // The generated static inflate(LayoutInflater) is invoked with a null receiver
                // because it is static.
                Object bound = Class.forName(binding).getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                View root = (View) bound.getClass().getMethod("getRoot").invoke(bound);
                assertNotNull(root);
            } catch (Exception e) {
                // Reflection wraps the real failure in InvocationTargetException, so its cause is
                // reported when present.
                failures.add(binding + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void everyCommittedIdResolvesToItsResource() throws Exception {
        checkIds(R.class, "cl.evravo.autentiamovil");
        checkIds(cl.evravo.barcode.R.class, "cl.evravo.barcode");
    }

    private void checkIds(Class<?> r, String pkg) throws Exception {
        Resources resources = context.getResources();
        int checked = 0;
        for (Class<?> type : r.getClasses()) {
            String typeName = type.getSimpleName();
            // styleable holds indexes; barcode's anim can't keep its id under aapt 1 (see build/AndroidResources.java)
            if (typeName.equals("styleable") || (typeName.equals("anim") && pkg.equals("cl.evravo.barcode"))) continue;
            for (Field f : type.getFields()) {
                // Skips anything that is not a static int, such as int[] fields, whose values are
                // not single ids.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                String name = f.getName();
                String expected = typeName + "/" + name;
                String actual = resources.getResourceTypeName(f.getInt(null)) + "/" + resources.getResourceEntryName(f.getInt(null));
                // Style entry names keep their dots while R fields use underscores, so "Theme.App"
                // is compared as "Theme_App".
                if (typeName.equals("style")) actual = actual.replace('.', '_');
                assertEquals(pkg + ".R." + typeName + "." + name, expected, actual);
                checked++;
            }
        }
        // Fails if nothing was checked, so an R class with no fields cannot pass vacuously.
        assertTrue(checked > 0);
    }

    private static String pascal(String snake) {
        StringBuilder sb = new StringBuilder();
        // Each underscore-separated part gets an upper-case first letter: "dialog_item_row"
        // becomes "DialogItemRow".
        for (String part : snake.split("_")) sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        return sb.toString();
    }
}
