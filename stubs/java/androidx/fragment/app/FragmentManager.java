// Stand-in for AndroidX FragmentManager: keeps the activity's fragments, moves each through its
// lifecycle as far as the activity (and the pager's limits) allow, and puts its view into the
// container view of the given id.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    public static final int NONE = 0;
    public static final int CREATED = 1;
    public static final int ACTIVITY_CREATED = 2;
    public static final int STARTED = 3;
    public static final int RESUMED = 4;

    public final g.g_2 host;
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public int state = NONE;

    public FragmentManager(g.g_2 host) {
        this.host = host;
    }

    public Fragment findFragmentById(int id) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.containerId == id && id != 0) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    /** findFragmentByTag. */
    public Fragment B(String tag) {
        return findFragmentByTag(tag);
    }

    /** Adds a fragment whose view goes into the view with the container id (0: no view). */
    public void add(Fragment fragment, int containerId, String tag) {
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragment.added = true;
        fragment.detached = false;
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
        moveToExpected(fragment);
    }

    /** Adds a fragment into a given container view (a pager's page). */
    public void add(Fragment fragment, ViewGroup container, String tag) {
        fragment.container = container;
        add(fragment, container.getId(), tag);
    }

    public void remove(Fragment fragment) {
        fragment.added = false;
        moveToExpected(fragment);
        fragments.remove(fragment);
    }

    /** Keeps the fragment but destroys its view. */
    public void detach(Fragment fragment) {
        fragment.detached = true;
        moveToExpected(fragment);
    }

    public void attach(Fragment fragment) {
        fragment.detached = false;
        moveToExpected(fragment);
    }

    /** The host activity moved to a new state; the fragments follow. */
    public void dispatch(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            moveToExpected(fragment);
        }
    }

    public int expectedState(Fragment fragment) {
        if (!fragment.added) {
            return NONE;
        }
        int target = Math.min(state, fragment.maxState);
        if (fragment.detached) {
            target = Math.min(target, CREATED);
        }
        if (fragment.deferStart && target > ACTIVITY_CREATED && fragment.state < STARTED) {
            target = ACTIVITY_CREATED;
        }
        if (fragment.fromLayout && fragment.state == NONE) {
            target = Math.max(target, CREATED);
        }
        return target;
    }

    public void moveToExpected(Fragment fragment) {
        int target = expectedState(fragment);
        while (fragment.state < target) {
            moveUp(fragment);
        }
        while (fragment.state > target) {
            moveDown(fragment);
        }
    }

    public void moveUp(Fragment fragment) {
        switch (fragment.state) {
            case NONE:
                fragment.host = host;
                fragment.manager = this;
                fragment.state = CREATED;
                fragment.onAttach(host);
                // A null saved state is always passed, while AndroidX hands a restored fragment
                // the state it saved before.
                fragment.onCreate(null);
                break;
            case CREATED:
                fragment.state = ACTIVITY_CREATED;
                if (fragment.view == null) {
                    createView(fragment);
                }
                fragment.onActivityCreated(null);
                break;
            case ACTIVITY_CREATED:
                fragment.state = STARTED;
                fragment.onStart();
                if (fragment.loaderManager != null) {
                    fragment.loaderManager.start();
                }
                break;
            default:
                fragment.state = RESUMED;
                fragment.onResume();
                break;
        }
    }

    public void moveDown(Fragment fragment) {
        switch (fragment.state) {
            case RESUMED:
                fragment.state = STARTED;
                fragment.onPause();
                break;
            case STARTED:
                fragment.state = ACTIVITY_CREATED;
                fragment.onStop();
                if (fragment.loaderManager != null) {
                    fragment.loaderManager.stop();
                }
                break;
            case ACTIVITY_CREATED:
                fragment.state = CREATED;
                fragment.onDestroyView();
                View view = fragment.view;
                fragment.view = null;
                if (view != null && view.getParent() instanceof ViewGroup && !fragment.fromLayout) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                break;
            default:
                fragment.state = NONE;
                fragment.onDestroy();
                if (fragment.loaderManager != null) {
                    fragment.loaderManager.destroy();
                    fragment.loaderManager = null;
                }
                fragment.onDetach();
                fragment.host = null;
                break;
        }
    }

    /** Makes the fragment's view and puts it into its container. */
    public void createView(Fragment fragment) {
        ViewGroup container = fragment.container;
        if (container == null && fragment.containerId != 0) {
            View found = host.findViewById(fragment.containerId);
            container = found instanceof ViewGroup ? (ViewGroup) found : null;
        }
        LayoutInflater inflater = host.getLayoutInflater();
        View view = fragment.createView(inflater, container);
        fragment.view = view;
        if (view != null) {
            if (container != null && view.getParent() == null) {
                container.addView(view);
            }
            fragment.onViewCreated(view, null);
        }
    }

    /** A <fragment> tag in a layout: the fragment is made and created now and its view returned. */
    public View inflateFromLayout(String className, int id, String tag, View parent) {
        Fragment fragment = findFragmentById(id);
        if (fragment == null) {
            try {
                fragment = (Fragment) Class.forName(className).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Unable to instantiate fragment " + className, e);
            }
            fragment.fromLayout = true;
            add(fragment, id, tag);
        }
        if (fragment.view == null) {
            ViewGroup container = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            fragment.view = fragment.createView(host.getLayoutInflater(), container);
            if (fragment.view == null) {
                // A fragment from a layout tag that makes no view gets an empty View, unlike
                // AndroidX, which throws IllegalStateException because the fragment did not create
                // a view.
                fragment.view = new View(host);
            }
            fragment.onViewCreated(fragment.view, null);
        }
        if (id != View.NO_ID) {
            fragment.view.setId(id);
        }
        return fragment.view;
    }
}
