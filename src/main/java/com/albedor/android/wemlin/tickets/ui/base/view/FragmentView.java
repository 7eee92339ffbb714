package com.albedor.android.wemlin.tickets.ui.base.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.common.base.Preconditions;

/**
 * Base class for Fragment view components. Holds the {@link Fragment} in which
 * this component is shown, and the {@link ViewListener} that is called
 * on various user actions.
 *
 * @param <T>  The type of content being shown in the component.
 * @param <L>  The interface callback for the component.
 */
public abstract class FragmentView<T, L extends ViewListener> {

    /**
     * The fragment in which this view is used.
     */
    public final Fragment fragment;
    /**
     * The activity in which this view is used. When not set, the activity of
     * the fragment is used.
     */
    private final Activity activity;
    /**
     * The Android layout representing this view.
     */
    public final View layout;

    /**
     * A callback for actions performed by this view.
     */
    public final L uiListener;

    /**
     * Creates FragmentView connected to the specified {@link Fragment} and
     * controlled by the specified {@link #uiListener}.
     *
     * @param fragment    The Fragment with which this view is associated. Must
     *                    not be null
     * @param layout      The Android layout representing this view, if any.
     * @param uiListener  The object which will receive notifications of the
     *                    actions originating in this view.
     */
    public FragmentView(Fragment fragment, View layout, L uiListener) {
        Preconditions.checkNotNull(fragment);
        // Always null here, so getActivity() always falls back to the fragment's activity.
        this.activity = null;
        this.fragment = fragment;
        this.layout = layout;
        this.uiListener = uiListener;
    }

    /**
     * Returns the {@link Activity} in which this view is used, which is the
     * activity of the fragment when no activity was set.
     */
    public final Activity getActivity() {
        // Fragment.getActivity() returns null while the fragment is not attached, so this can
        // return null before attach or after detach.
        return activity != null ? activity : this.fragment.getActivity();
    }
}
