// Stand-in for Play services' version constant under the name MapActivity uses.
package app.gms;

public class PlayServicesVersion {
    public static final int CODE = F1.f_2.a;
}
