// Stand-in for Play services' Api and its ApiOptions/NoOptions (minified names).
package G1;

public class a_2 {
    /** ApiOptions */
    public static class d_2 {
        /** NoOptions */
        public static class c_2 {
        }

        public static final c_2 a = new c_2();
    }
}
