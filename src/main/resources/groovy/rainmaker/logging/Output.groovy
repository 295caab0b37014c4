// Output helpers for scripts, called through zero.groovy.bindings.OutputBindings.
import java.util.logging.Level
import java.util.logging.Logger

def echo(message) {
    System.out.println(message)
}

def info(message) {
    Logger.getLogger('groovy.rainmaker.logging.Output').logp(Level.INFO, 'groovy/rainmaker/logging/Output.groovy', 'info', message as String)
}

def warning(message) {
    Logger.getLogger('groovy.rainmaker.logging.Output').logp(Level.WARNING, 'groovy/rainmaker/logging/Output.groovy', 'warning', message as String)
}

def error(message) {
    Logger.getLogger('groovy.rainmaker.logging.Output').logp(Level.SEVERE, 'groovy/rainmaker/logging/Output.groovy', 'error', message as String)
}

def log(prefix, message) {
    Logger.getLogger('groovy.rainmaker.logging.Output').logp(Level.INFO, 'groovy/rainmaker/logging/Output.groovy', 'log', "$prefix $message" as String)
}

def exit(message) {
    echo(message)
    System.exit(0)
}

def fail(message) {
    error(message)
    System.err.println(message)
    System.exit(1)
}

def sanitize(map) {
    map.collectEntries { key, value ->
        [(key): key.toString().toLowerCase().contains('password') ? '********' : value instanceof Map ? sanitize(value) : value]
    }
}
