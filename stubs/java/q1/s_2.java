// Stand-in for an R8-named WorkManager work spec (q1.s_2): only passed along.
package q1;

public class s_2 {
}
