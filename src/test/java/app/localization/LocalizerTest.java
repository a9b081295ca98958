/*
 * Checks Localizer against the default locale: Spanish strings act as keys and come back unchanged
 * under a Spanish locale, while an English locale gets translations and a key without one stays as
 * it is.
 */
package app.localization;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class LocalizerTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void spanishKeepsTheKeyAndEnglishTranslates() {
        Locale.setDefault(new Locale("es", "MX"));
        assertEquals("Conectado a {0}", Localizer.translate("Conectado a {0}"));
        assertEquals("Conectado a PC-1", Localizer.format("Conectado a {0}", "PC-1"));

        Locale.setDefault(Locale.UK);
        assertEquals("Connected to PC-1", Localizer.format("Conectado a {0}", "PC-1"));
        assertEquals("Texto sin traducción", Localizer.translate("Texto sin traducción"));
        // With no argument the {0} placeholder is left in the translated text.
        assertEquals("Forget {0}?", Localizer.format("¿Olvidar {0}?"));
    }
}
