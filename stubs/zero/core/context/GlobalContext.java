/*
 * Stand-in for the script runtime's global context, which no registry serves. It reads, once, the
 * JSON file named by the system property global.context and walks a path such as
 * /config/rainmaker/logsDir through its nested objects.
 */
package zero.core.context;

import java.io.File;
import java.util.Map;

import groovy.json.JsonSlurper;

public class GlobalContext {

    private static Object root;
    private static boolean loaded;

    /**
     * @param path the path, its segments separated by /
     * @return the value at the path, or null without a context file or such a path
     */
    public static synchronized Object zget(String path) {
        if (!loaded) {
            loaded = true;
            String file = System.getProperty("global.context");
            if (file != null && new File(file).isFile()) {
                root = new JsonSlurper().parse(new File(file));
            }
        }
        Object value = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }
}
