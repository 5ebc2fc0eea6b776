// Stand-in for the Twitter client's configuration builder (minified name), as FeedLoader's twitter branch calls it.
package g6;

public class e_2 {
    public boolean V;
    public String u;
    public String v;
}
