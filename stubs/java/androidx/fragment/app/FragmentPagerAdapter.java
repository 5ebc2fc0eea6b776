// Stand-in for AndroidX FragmentPagerAdapter: each page is a fragment from getItem, added to the
// activity's manager under the tag "android:switcher:<pager id>:<item id>", detached when it
// leaves the pager's range and attached again when it comes back. Behavior 0 marks pages with
// the user-visible hint, behavior 1 lets only the current page be resumed.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    public static final int BEHAVIOR_SET_USER_VISIBLE_HINT = 0;
    public static final int BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT = 1;

    public final FragmentManager manager;
    public final int behavior;
    public Fragment primary;
    /** Changes gathered between startUpdate and finishUpdate. */
    public final ArrayList<Change> changes = new ArrayList<>();

    public FragmentPagerAdapter(FragmentManager manager, int behavior) {
        this.manager = manager;
        this.behavior = behavior;
    }

    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + getItemId(position);
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            changes.add(new Change(Change.ATTACH, fragment, container, tag));
        } else {
            fragment = getItem(position);
            changes.add(new Change(Change.ADD, fragment, container, tag));
        }
        if (fragment != primary) {
            hide(fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        changes.add(new Change(Change.DETACH, fragment, container, null));
        if (fragment == primary) {
            primary = null;
        }
    }

    /** A page other than the current one: not resumed (behavior 1) or marked not visible. */
    public void hide(Fragment fragment) {
        // Only the lifecycle limit or the visible hint is set, while AndroidX also turns the
        // page's menu visibility off here.
        if (behavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            fragment.maxState = FragmentManager.STARTED;
        } else {
            fragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                hide(primary);
                changes.add(new Change(Change.LIMIT, primary, container, null));
            }
            if (behavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                fragment.maxState = FragmentManager.RESUMED;
                changes.add(new Change(Change.LIMIT, fragment, container, null));
            } else {
                // Menu visibility is not turned back on for the new current page, unlike in
                // AndroidX.
                fragment.setUserVisibleHint(true);
            }
            primary = fragment;
        }
    }

    /** Commits the gathered changes at once. */
    @Override
    public void finishUpdate(ViewGroup container) {
        ArrayList<Change> pending = new ArrayList<>(changes);
        changes.clear();
        for (Change change : pending) {
            change.run(manager);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /** One gathered change to the manager. */
    public static final class Change {
        public static final int ADD = 0;
        public static final int ATTACH = 1;
        public static final int DETACH = 2;
        public static final int REMOVE = 3;
        public static final int LIMIT = 4;

        public final int kind;
        public final Fragment fragment;
        public final ViewGroup container;
        public final String tag;

        public Change(int kind, Fragment fragment, ViewGroup container, String tag) {
            this.kind = kind;
            this.fragment = fragment;
            this.container = container;
            this.tag = tag;
        }

        public void run(FragmentManager manager) {
            switch (kind) {
                case ADD:
                    manager.add(fragment, container, tag);
                    break;
                case ATTACH:
                    manager.attach(fragment);
                    break;
                case DETACH:
                    manager.detach(fragment);
                    break;
                case REMOVE:
                    manager.remove(fragment);
                    break;
                default:
                    if (fragment.manager != null) {
                        manager.moveToExpected(fragment);
                    }
                    break;
            }
        }
    }
}
