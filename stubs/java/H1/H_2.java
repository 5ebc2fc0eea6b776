// Stand-in for Play services' message to the API manager carrying a registration (minified name).
package H1;

public class H_2 {
    public H_2(P_2 task, int sequence, V1.c_2 client) {
    }
}
