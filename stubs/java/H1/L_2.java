// Stand-in for Play services' unregister-listener method (minified name).
package H1;

public class L_2 {
    public L_2(m_2<?> registration, i_2.a_2<?> key) {
    }
}
