// Stand-in for Play services' TaskCompletionSource (minified name); the stand-in tasks complete at once,
// so it holds nothing.
package j2;

public class j_2<T> {
}
