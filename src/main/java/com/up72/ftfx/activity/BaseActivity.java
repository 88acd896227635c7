/*
 * Base for the app's screens. onCreate inflates the layout the subclass names, registers the
 * activity on the default EventBus and then calls the subclass's init; onDestroy closes any
 * loading dialog and unregisters. It also provides a title bar whose left icon finishes the
 * screen, and a tab host that stacks fragments in R.id.content and switches them from the children
 * of R.id.tabs. A reusable progress dialog and a random request tag per instance complete it;
 * network replies carry that tag back so a screen can ignore results meant for other screens.
 */
package com.up72.ftfx.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.up72.ftfx.R;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.event.DataEvent;
import com.up72.library.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public abstract class BaseActivity extends FragmentActivity {
    protected LogUtil log = new LogUtil(getClass());
    /**
     * Fixed for the life of this instance. Compare DataEvent.tag with it, because every registered
     * screen receives every DataEvent.
     */
    private final String requestTag = UUID.randomUUID().toString();
    private ProgressDialog loading;
    private Fragment[] tabFragments;
    private ViewGroup tabs;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Registration comes before init, so code in init can rely on the event handlers already
        // being active.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before unregistering, so one still showing is not left on a
        // finishing window.
        cancelLoading();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected abstract int getContentView();

    protected abstract void init();

    /**
     * 标题栏：左侧图标关闭当前界面
     */
    protected void initTitle(int leftIcon, String title) {
        ImageView left = (ImageView) findViewById(R.id.title_left);
        left.setImageResource(leftIcon);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_name)).setText(title);
    }

    /**
     * 在R.id.content中放入各标签页，R.id.tabs的第i个子控件切换到第i页
     */
    protected void initTabs(Fragment... fragments) {
        // Child i of R.id.tabs is paired with fragments[i], so the tabs layout needs at least as
        // many children as there are fragments. All fragments are added once and afterwards only
        // shown or hidden, so each keeps its state.
        tabFragments = fragments;
        tabs = (ViewGroup) findViewById(R.id.tabs);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.content, fragments[i]);
            final int index = i;
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // commitNow adds the fragments synchronously, so showTab(0) can show and hide them in the
        // very next transaction.
        transaction.commitNow();
        showTab(0);
    }

    /**
     * Shows only fragments[index], hides every other one and marks only the matching tab child
     * selected. For example, index 1 of three shows the second fragment and selects the second
     * tab. initTabs must have run first.
     */
    protected void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i == index) {
                transaction.show(tabFragments[i]);
            } else {
                transaction.hide(tabFragments[i]);
            }
            tabs.getChildAt(i).setSelected(i == index);
        }
        transaction.commitNow();
        currentTab = index;
    }

    /**
     * Returns the fragment last passed to showTab, which is tab 0 right after initTabs.
     */
    protected Fragment getCurrentTab() {
        return tabFragments[currentTab];
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String msg) {
        // One dialog is created lazily and reused, so repeated calls only change its message.
        if (loading == null) {
            loading = new ProgressDialog(this);
        }
        loading.setMessage(msg);
        loading.show();
    }

    public void cancelLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public String getRequestTag() {
        return requestTag;
    }

    /**
     * Empty default EventBus handlers that subclasses override as needed. EventBus calls them on
     * the main thread even when the event was posted from a worker thread.
     */
    public void onEventMainThread(DataEvent event) {
    }

    public void onEventMainThread(ClickEvent event) {
    }
}
