// Stand-in for the Maps SDK's Dash pattern item.
package app.map.model;

public class Dash extends PatternItem {
}
