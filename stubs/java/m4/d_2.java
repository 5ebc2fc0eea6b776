/* Stand-in for Gson under its minified name m4.d_2: f(Object) is toJson, done by the app's json.JsonMapper. */
package m4;

import json.JsonMapper;

public class d_2 {

    /** The JSON text of the object. */
    public String f(Object value) {
        return new JsonMapper().toJson(value);
    }
}
