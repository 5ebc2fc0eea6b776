// Stand-in for Material's FloatingActionButtonImpl (R8 name b_2): only subclassed and passed along.
package com.google.android.material.floatingactionbutton;

public class b_2 {
    public b_2() {
    }
}
