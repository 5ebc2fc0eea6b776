// Stand-in for the Maps SDK's UiSettings under the name MapActivity uses; delegate carries the settings.
package app.map;

public class UiSettingsWrapper {
    public final Object delegate;

    public UiSettingsWrapper(Object delegate) {
        this.delegate = delegate;
    }
}
