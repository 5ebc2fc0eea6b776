// Stand-in for the Maps SDK's UiSettings (minified name); its delegate n carries the settings.
package A2;

public class b_2 {
    public final Object n;

    public b_2(Object delegate) {
        this.n = delegate;
    }
}
