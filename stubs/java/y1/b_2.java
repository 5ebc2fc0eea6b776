// Stand-in for an R8-named WorkManager helper class (y1.b_2); a_2 is its critical-section interface.
package y1;

public final class b_2 {
    public interface a_2 {
        Object f();
    }
}
