// Message helpers for scripts, called through zero.groovy.bindings.MessageUtilsBindings. The
// catalog is the ResourceBundle groovy.rainmaker.logging.messages; a language without a catalog of
// its own gets the base catalog.
import java.text.MessageFormat

def getLanguageFromLocale(locale) {
    (locale == null ? Locale.default : locale instanceof Locale ? locale : Locale.forLanguageTag(locale.toString().replace('_', '-'))).language
}

def getCountryFromLocale(locale) {
    (locale == null ? Locale.default : locale instanceof Locale ? locale : Locale.forLanguageTag(locale.toString().replace('_', '-'))).country
}

def isMessage(name) {
    name != null && messagesToMap('').containsKey(name as String)
}

def message(language, name, Object... params) {
    def texts = messagesToMap(language)
    texts.containsKey(name as String) ? MessageFormat.format(texts[name as String], params) : name
}

def messageForLater(name, Object... params) {
    [name: name, params: params as List]
}

def translateField(resource, field, Object... locale) {
    def language = getLanguageFromLocale(locale ? locale[0] : null)
    def value = resource[field]
    if (value instanceof Map && value.containsKey('name')) {
        resource[field] = message(language, value.name, *(value.params ?: []))
    } else if (isMessage(value)) {
        resource[field] = message(language, value)
    }
    resource
}

def translateFields(resource, fields, Object... locale) {
    fields.each { translateField(resource, it, *locale) }
    resource
}

def messagesToMap(language) {
    def bundle = ResourceBundle.getBundle('groovy.rainmaker.logging.messages', new Locale(language as String), getClass().classLoader, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT))
    bundle.keySet().collectEntries { [(it): bundle.getString(it)] }
}
