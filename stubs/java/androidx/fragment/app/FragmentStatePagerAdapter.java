// Stand-in for AndroidX FragmentStatePagerAdapter: like FragmentPagerAdapter, but a page leaving
// the pager's range is removed and made anew by getItem when it comes back.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * No touch handling is overridden here, so swiping never changes pages as it does in the library;
 * only setCurrentItem and adapter changes move them.
 */
public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {
    public final ArrayList<Fragment> pages = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public FragmentStatePagerAdapter(FragmentManager manager, int behavior) {
        super(manager, behavior);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < pages.size() && pages.get(position) != null) {
            return pages.get(position);
        }
        Fragment fragment = getItem(position);
        if (fragment != primary) {
            hide(fragment);
        }
        while (pages.size() <= position) {
            pages.add(null);
        }
        pages.set(position, fragment);
        changes.add(new Change(Change.ADD, fragment, container, null));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (position < pages.size() && pages.get(position) == fragment) {
            pages.set(position, null);
        }
        changes.add(new Change(Change.REMOVE, fragment, container, null));
        if (fragment == primary) {
            primary = null;
        }
    }
}
