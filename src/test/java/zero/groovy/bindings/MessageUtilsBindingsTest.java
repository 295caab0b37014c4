/*
 * Checks the message bindings by running small Groovy scripts through OutputBindingsTest.run and
 * comparing the returned lists and maps: catalog lookup by language and code, locale parsing,
 * deferred translation of map fields, and the completeness of the English catalog against Status.
 */
package zero.groovy.bindings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static zero.groovy.bindings.OutputBindingsTest.run;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import groovy.rainmaker.constants.Status;

class MessageUtilsBindingsTest {

    @Test
    void looksUpMessages() {
        // An unknown code comes back as the code itself, and isMessage is false for unknown codes
        // and for null.
        assertEquals(List.of("Started", "RM09999", true, false, false),
                run(new MessageUtilsBindings(), "[message('en', 'RM01006'), message('en', 'RM09999', 1),"
                        + " isMessage('RM01000'), isMessage('RM09999'), isMessage(null)]"));
    }

    @Test
    void readsLanguageAndCountryFromLocales() {
        // Underscore and hyphen both separate language and country; a Locale is read directly,
        // with an empty country when it has none; null falls back to the default locale's
        // language.
        assertEquals(List.of("pt", "BR", "pt", "BR", "fr", "", Locale.getDefault().getLanguage()),
                run(new MessageUtilsBindings(), "[getLanguageFromLocale('pt_BR'), getCountryFromLocale('pt_BR'),"
                        + " getLanguageFromLocale('pt-BR'), getCountryFromLocale('pt-BR'),"
                        + " getLanguageFromLocale(Locale.FRENCH), getCountryFromLocale(Locale.FRENCH),"
                        + " getLanguageFromLocale(null)]"));
    }

    @Test
    void translatesFieldsLater() {
        // messageForLater yields a map of name and params; translateFields resolves such maps and
        // bare codes, keeps plain text and unknown codes, and skips listed keys that are absent.
        assertEquals(List.of(Map.of("name", "RM01013", "params", List.of(5)),
                Map.of("a", "Failed", "b", "Stopped", "c", "plain text", "d", "RM09999"),
                Map.of("status", "Started")),
                run(new MessageUtilsBindings(), "def later = messageForLater('RM01013', 5)\n"
                        + "[later, translateFields([a: later, b: 'RM01011', c: 'plain text', d: messageForLater('RM09999')],"
                        + " ['a', 'b', 'c', 'd', 'missing'], 'en_US'), translateField([status: 'RM01006'], 'status')]"));
    }

    @Test
    void catalogHoldsATextForEveryStatusCode() throws IllegalAccessException {
        Map<?, ?> messages = (Map<?, ?>) run(new MessageUtilsBindings(), "messagesToMap('en')");

        // Status's public fields are taken as the full set of codes; the catalog must have exactly
        // as many entries, each a String.
        Field[] codes = Status.class.getFields();
        assertEquals(codes.length, messages.size());
        for (Field code : codes) {
            assertEquals(true, messages.get(code.get(null)) instanceof String, code.getName());
        }
        assertEquals("Initializing", messages.get(Status.INITIALIZING));
    }
}
