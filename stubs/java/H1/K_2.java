// Stand-in for Play services' register-listener method (minified name).
package H1;

public class K_2 {
    public final m_2<?> registration;
    public final i_2<?> holder;
    public final int method;

    public K_2(m_2<?> registration, i_2<?> holder, int method) {
        this.registration = registration;
        this.holder = holder;
        this.method = method;
    }
}
