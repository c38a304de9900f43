/*
 * Base for the app's fragments. It keeps one root view for the fragment's whole life: the view is
 * built once in onCreate through the subclass's createView, and onCreateView returns that same
 * view every time. Because of this, the view is pulled out of its parent when the view is
 * destroyed or the fragment stops, and put back in onStart. The class also keeps the host as a
 * MyActivity, gives subclasses a shared lenient Jackson mapper, and hands the root view to the
 * host as its container on resume.
 */
package com.hc.wanlian.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.wanlian.client.activity.MyActivity;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.callback.Loadable;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements Loadable {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Filled in by onAttach only when the host is a MyActivity. With any other host, the cast
     * failure is swallowed and the field keeps its earlier value.
     */
    public MyActivity activity;
    /**
     * Shared by all subclasses. The static block makes it ignore JSON properties with no matching
     * field and read empty strings as null objects.
     */
    protected static ObjectMapper mapper = new ObjectMapper();
    private ViewGroup parentGroup;

    static {
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
    }

    /**
     * Set when detachRootView actually removes rootView from a parent. onStart clears it once the
     * view has been put back.
     */
    private boolean removedFromParent;
    /**
     * Subclasses can set this to false so the root view stays in its parent across onStop and is
     * detached only in onDestroyView.
     */
    protected boolean detachOnStop = true;

    /**
     * Remembers the parent in parentGroup so onStart can re-add the view to the same group. Any
     * exception during removal is swallowed.
     */
    private void detachRootView() {
        try {
            if (rootView != null) {
                parentGroup = (ViewGroup) rootView.getParent();
                if (parentGroup != null) {
                    removedFromParent = true;
                    parentGroup.removeView(rootView);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (MyActivity) activity;
        } catch (Exception e) {
        }
    }

    private Handler handler = new Handler();

    /**
     * Uses the host activity's postDelayed when attached, and otherwise falls back to this
     * fragment's own Handler.
     */
    public void postDelayed(Runnable runnable, int delay) {
        if (activity != null) {
            activity.postDelayed(runnable, delay);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs createView only while rootView is still null, so a fragment instance inflates its
        // layout once. This needs onAttach to have set activity first. If activity is null, the
        // resulting exception is printed and rootView stays null.
        if (rootView == null) {
            try {
                rootView = createView(activity.getLayoutInflater());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public abstract View createView(LayoutInflater inflater);

    // Told to load each time the main activity resumes (registered in onResume).
    @Override
    public void load() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Ignores the container and always returns the same view. A View can have only one parent,
        // so detachRootView has to take it out of the old parent before the framework adds it
        // again.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here frees the cached view so it can be added to a new container next time.
        detachRootView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support library's private child fragment manager via reflection
        try {
            // If the support library has no field by this name, the NoSuchFieldException is
            // rethrown as a RuntimeException and detaching fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        // Needs activity to be non-null and createView to have returned a ViewGroup; otherwise
        // this line throws.
        activity.setContainer((ViewGroup) rootView);
        if(MyApplication.getMyInstance().getMainActivity()!=null){
            MyApplication.getMyInstance().getMainActivity().addResumeListener(this);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Re-adds the view only after detachRootView removed it and only while it still has no
            // parent. It prefers the remembered parent and falls back to the parent of getView().
            // The flag stays set while rootView is null or already has a parent.
            if (removedFromParent) {
                if (rootView != null) {
                    if (rootView.getParent() == null) {
                        if (parentGroup != null) {
                            parentGroup.removeView(rootView);
                            parentGroup.addView(rootView);
                        } else {
                            if (getView() != null) {
                                ViewGroup parentGroup = (ViewGroup) getView().getParent();
                                if (parentGroup != null) {
                                    parentGroup.removeView(rootView);
                                    parentGroup.addView(rootView);
                                }
                            }
                        }
                        removedFromParent = false;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the default value true, the root view leaves its parent on every stop and onStart
        // puts it back.
        if (detachOnStop) {
            detachRootView();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        // Any throwable from the framework is swallowed, so a refused call leaves the earlier
        // arguments in place.
        try {
            super.setArguments(args);
        } catch (Throwable t) {
        }
    }
}
