// Stand-in for FirebaseInstallationsApi (minified name).
package U3;

public interface e_2 {
}
