// Stand-in for Play services' OnCompleteListener (minified name).
package j2;

public interface d_2<T> {
    void j(i_2<T> task);
}
