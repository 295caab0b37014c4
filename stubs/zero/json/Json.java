/*
 * Stand-in for the script runtime's JSON encoder, which no registry serves; groovy-json does the
 * work.
 */
package zero.json;

import groovy.json.JsonOutput;

public class Json {

    /**
     * @param value the value to encode
     * @param pretty whether to indent the result
     * @return the value as JSON text
     */
    public static String encode(Object value, boolean pretty) {
        String json = JsonOutput.toJson(value);
        return pretty ? JsonOutput.prettyPrint(json) : json;
    }
}
