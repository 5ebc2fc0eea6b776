// Stand-in for Play services' register-listener method (minified name).
package H1;

public class K_2 {
    public K_2(m_2<?> registration, i_2<?> holder, int method) {
    }
}
