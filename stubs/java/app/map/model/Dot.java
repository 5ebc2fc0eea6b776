// Stand-in for the Maps SDK's Dot pattern item.
package app.map.model;

public class Dot extends PatternItem {
}
