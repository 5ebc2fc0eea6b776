// Stand-in for AndroidX FragmentStatePagerAdapter under its R8 name G_2 (a() is getItem).
package androidx.fragment.app;

public abstract class G_2 extends FragmentStatePagerAdapter {
    public G_2(FragmentManager manager) {
        super(manager);
    }

    public abstract Fragment a(int position);

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }
}
