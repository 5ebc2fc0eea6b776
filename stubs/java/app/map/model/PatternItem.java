// Stand-in for the Maps SDK's PatternItem: one element of a line's stroke pattern.
package app.map.model;

public class PatternItem {
}
