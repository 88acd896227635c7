/*
 * Base for tab fragments. onCreate registers on the default EventBus and onDestroy unregisters;
 * onCreateView inflates the subclass layout and passes the root view to init. Toasts and the
 * loading dialog go to the host, which must be a BaseActivity. Each fragment has its own random
 * request tag, separate from the host's, for matching DataEvent replies.
 */
package com.up72.ftfx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up72.ftfx.R;
import com.up72.ftfx.activity.BaseActivity;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public abstract class BaseFragment extends Fragment {
    protected LogUtil log = new LogUtil(getClass());
    private final String requestTag = UUID.randomUUID().toString();
    /**
     * Set in onCreateView. initTitle works only after that point and needs R.id.title_name in the
     * layout.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onCreateView, so a hidden tab, or one whose view was
        // destroyed, still receives events until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getContentView(), container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected abstract int getContentView();

    protected abstract void init(View view);

    protected void initTitle(String title) {
        ((TextView) rootView.findViewById(R.id.title_name)).setText(title);
    }

    /**
     * 宿主界面先把按键交给当前页
     *
     * @return 是否已处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default no key is consumed, so the host's own handling runs.
        return false;
    }

    protected void showToast(String msg) {
        ((BaseActivity) getActivity()).showToast(msg);
    }

    protected void showLoading(String msg) {
        ((BaseActivity) getActivity()).showLoading(msg);
    }

    protected void cancelLoading() {
        ((BaseActivity) getActivity()).cancelLoading();
    }

    protected String getRequestTag() {
        return requestTag;
    }

    public void onEventMainThread(DataEvent event) {
    }

    public void onEventMainThread(ClickEvent event) {
    }
}
