// Stand-in for Material's FloatingActionButton visibility listener (R8 name a_2): only held in fields.
package com.google.android.material.floatingactionbutton;

public interface a_2 {
}
