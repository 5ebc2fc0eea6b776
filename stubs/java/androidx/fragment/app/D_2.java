// Stand-in for AndroidX FragmentPagerAdapter under its R8 name D_2 (a() is getItem).
package androidx.fragment.app;

public abstract class D_2 extends FragmentPagerAdapter {
    public D_2(FragmentManager manager, int behavior) {
        super(manager, behavior);
    }

    public abstract k_2 a(int position);

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }
}
