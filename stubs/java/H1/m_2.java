// Stand-in for Play services' RegistrationMethods.Builder (minified name): the pieces of a listener registration.
package H1;

public class m_2<L> {
    public D.f_2 a;
    public V1.b_2 b;
    public i_2 c;
    public int d;
}
