// Stand-in for the Firebase measurement task that sets a user property (minified name).
package com.google.android.gms.internal.measurement;

public class s0_2 {
    public final String name;
    public final String value;

    public s0_2(q0_2 client, Object origin, String name, String value, boolean unused) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "user property " + name + "=" + value;
    }
}
