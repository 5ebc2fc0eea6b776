// Stand-in for Play services' LifecycleDelegate (minified name).
package P1;

public interface c_2 {
}
