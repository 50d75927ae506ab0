package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. Once the view exists, the one content hook, initView, gets the
 * fragment's arguments (an empty Bundle when there are none). A refresh request (refreshUi) calls
 * reloadUi on the main thread. Loading, toasts and navigation go through the host BaseActivity.
 */
public abstract class BaseFragment<T extends UiEvent> extends Fragment implements UiContext {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCheckNavigation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        initView(args != null ? args : new Bundle());
    }

    protected void onCheckNavigation() {
    }

    /** Builds the fragment's content from its arguments, never null. */
    protected void initView(Bundle bundle) {
    }

    protected abstract void reloadUi(T event);

    public void refreshUi() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        reloadUi(null);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    /** Lets go of what the view held (players, animations) before it is destroyed. */
    protected void releaseResources() {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        View root = getView();
        return root == null ? null : (V) root.findViewById(id);
    }

    public UiContext getSelf() {
        return this;
    }

    @Override
    public Context getApplicationContext() {
        return getActivity() == null ? null : getActivity().getApplicationContext();
    }

    /** The host screen, which holds the loading indicator and where a purchase started from. */
    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        if (getActivity() instanceof BaseActivity) {
            getHostActivity().showLoading(cancelable);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            getHostActivity().hideLoading();
        }
    }

    /** The content is ready: the loading indicator goes and the fragment's view shows. */
    public void showContent() {
        hideLoading();
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /** Before leaving for another screen. */
    public void prepareForLeave() {
        if (getActivity() instanceof BaseActivity) {
            getHostActivity().prepareForNavigation();
        }
    }
}
