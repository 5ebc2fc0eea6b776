// Stand-in for AndroidX Fragment, with its real and R8 member names. The manager calls the real
// lifecycle methods; each hands on to its R8 hook (onCreate -> G, onCreateView -> H,
// onActivityCreated -> C, onStart -> R, onResume -> P, onAttach -> E, onDetach -> I,
// setUserVisibleHint -> a0), so a subclass may override either name.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment implements androidx.lifecycle.l_2 {
    /** The arguments. */
    public Bundle t;
    /** Flag set by callers (retained/has-menu); no effect here. */
    public boolean Q;

    public g.g_2 host;
    public FragmentManager manager;
    public int state = FragmentManager.NONE;
    public boolean added;
    public boolean detached;
    public boolean fromLayout;
    public boolean userVisibleHint = true;
    /** Not started until it becomes visible (pager pages with a false visible hint). */
    public boolean deferStart;
    /** Highest state the pager allows. */
    public int maxState = FragmentManager.RESUMED;
    public int containerId;
    public ViewGroup container;
    public String tag;
    public View view;
    public l0.a_2 loaderManager;

    public Fragment() {
    }

    public void onAttach(Activity activity) {
        E(activity);
    }

    public void E(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
        G(savedInstanceState);
    }

    public void G(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return H(inflater, container, savedInstanceState);
    }

    public View H(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        C(savedInstanceState);
    }

    public void C(Bundle savedInstanceState) {
    }

    public void onStart() {
        R();
    }

    public void R() {
    }

    public void onResume() {
        P();
    }

    public void P() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
        I();
    }

    public void I() {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        a0(isVisibleToUser);
    }

    /** setUserVisibleHint: a page made visible that waited to start is started now. */
    public void a0(boolean isVisibleToUser) {
        boolean startNow = !userVisibleHint && isVisibleToUser && state < FragmentManager.STARTED && added && manager != null;
        userVisibleHint = isVisibleToUser;
        deferStart = state < FragmentManager.STARTED && !isVisibleToUser;
        if (startNow) {
            manager.moveToExpected(this);
        }
    }

    public boolean getUserVisibleHint() {
        return userVisibleHint;
    }

    /** getUserVisibleHint. */
    public boolean B() {
        return userVisibleHint;
    }

    public boolean isAdded() {
        return host != null && added;
    }

    /** isAdded. */
    public boolean x() {
        return isAdded();
    }

    public g.g_2 getActivity() {
        return host;
    }

    /** getActivity. */
    public g.g_2 j() {
        return host;
    }

    public Resources getResources() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host.getResources();
    }

    /** getResources. */
    public Resources r() {
        return getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    /** getString. */
    public String t(int resId) {
        return getString(resId);
    }

    public Bundle getArguments() {
        return t;
    }

    public void setArguments(Bundle args) {
        t = args;
    }

    /** setArguments. */
    public void Y(Bundle args) {
        setArguments(args);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    /** startActivity. */
    public void b0(Intent intent) {
        startActivity(intent);
    }

    public View getView() {
        return view;
    }

    public l0.a_2 getLoaderManager() {
        if (loaderManager == null) {
            loaderManager = new l0.a_2();
            if (state >= FragmentManager.STARTED) {
                loaderManager.start();
            }
        }
        return loaderManager;
    }

    /** Makes the view (or, for a dialog fragment, its dialog); the manager puts the view in the container. */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container, null);
    }
}
