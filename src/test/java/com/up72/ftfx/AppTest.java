/*
 * Base for the Robolectric tests. Before each test it replaces EventBus's default instance,
 * registers itself so every posted DataEvent lands in a list, and starts the ApiServer class on
 * port 9292. Helpers then poll the main looper for a condition, toast, event or started activity,
 * fill and read views in fragment tabs, and drive registration and login. This lets subclasses
 * begin from a member or a logged-in main screen.
 */
package com.up72.ftfx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.up72.ftfx.activity.LoginActivity;
import com.up72.ftfx.activity.MainActivity;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.net.CodeEngine;
import com.up72.ftfx.net.RegisterEngine;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against the API server stand-in, started once for the JVM outside Robolectric's
 * sandbox, with a fresh EventBus, and records every DataEvent posted.
 */
public abstract class AppTest {
    protected static final String MEMBER = "13800000000";
    protected static final String PASSWORD = "123456";
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, because events may be added from request threads while waitForEvent
     * streams over the list on the test thread.
     */
    protected final List<DataEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServerAndBus() throws Exception {
        // Clearing the static default instance by reflection makes getDefault build a new bus, so
        // subscribers from earlier tests receive none of this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(this);
        // The server class is loaded by the system class loader, outside Robolectric's sandbox
        // loader, so its static state is shared by every test in the JVM; start is called before
        // each test.
        server("start", int.class, 9292);
    }

    public void onEvent(DataEvent event) {
        events.add(event);
    }

    private static Object server(String method, Class<?> type, Object arg) throws Exception {
        // Reflection is needed because the class lives outside the sandbox; invoke with a null
        // target calls a static one-argument method of the given parameter type.
        return ClassLoader.getSystemClassLoader().loadClass("ApiServer").getMethod(method, type).invoke(null, arg);
    }

    /** The SMS code the stand-in printed for this mobile. */
    protected static String codeOf(String mobile) throws Exception {
        return (String) server("codeOf", String.class, mobile);
    }

    /** Runs the main looper until the condition holds, while requests finish on their threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The looper is idled before every check so that posted callbacks run. A failing check
        // sleeps 20 ms and retries until 10 s have passed, then fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected DataEvent waitForEvent(final DataEvent.Type type) throws Exception {
        waitFor(() -> events.stream().anyMatch(e -> e.type == type));
        // Returns the first event of that type in posting order; the list lives in the test
        // instance, so it holds only this test's events.
        return events.stream().filter(e -> e.type == type).findFirst().get();
    }

    protected static Intent waitForStarted(final Activity activity) throws Exception {
        // peek leaves the intent queued, so the following get consumes exactly the intent that was
        // seen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static View tab(FragmentActivity activity, int index) {
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    protected static Fragment fragment(FragmentActivity activity, int index) {
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers a member through the engines, as the register screen does. */
    protected void register(String mobile, String password) throws Exception {
        CodeEngine code = new CodeEngine("test");
        code.setParams(mobile);
        code.sendRequest();
        waitForEvent(DataEvent.Type.SEND_CODE_SUCCESS);
        RegisterEngine engine = new RegisterEngine("test");
        // The wait on SEND_CODE_SUCCESS must come first so that codeOf returns the code the server
        // recorded for this mobile.
        engine.setParams(mobile, MEMBER, codeOf(mobile), password, "王五");
        engine.sendRequest();
        waitForEvent(DataEvent.Type.REGISTER_SUCCESS);
    }

    /** Logs in on the real login screen and opens the main screen it starts. */
    protected static MainActivity login(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View view = tab(login, 0);
        type(view, R.id.et_username, mobile);
        type(view, R.id.et_password, password);
        view.findViewById(R.id.btn_login).performClick();
        // Robolectric only records the start, so the recorded intent is fed to a newly built
        // MainActivity.
        return Robolectric.buildActivity(MainActivity.class, waitForStarted(login)).setup().get();
    }
}
