// Stand-in for the Twitter client factory (minified name); no Twitter service can be had here.
package e6;

import g6.e_2;

public class m_2 {
    public static Object p = new Object();

    public m_2(e_2 configuration) {
    }

    public l_2 a() {
        return new l_2();
    }
}
