/*
 * Exercises the main screen and the pages it opens, each test starting from a real login against
 * the ApiServer. It covers the home feed's carousel, gallery and cases, and how the add tab's web
 * view routes links. It also covers the my-center profile, balance masking, row links and share
 * board, and the web page activity's JavaScript-facing methods and back key. The rest takes, crops
 * and uploads a head image and checks the settings screen's update check, download service and
 * push switch. Most clicks are checked through the intents Robolectric records rather than by
 * running the target.
 */
package com.up72.ftfx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.message.PushAgent;
import com.up72.ftfx.activity.MainActivity;
import com.up72.ftfx.activity.SettingActivity;
import com.up72.ftfx.activity.TakePhotoActivity;
import com.up72.ftfx.activity.WebViewActivity;
import com.up72.ftfx.fragment.AddFragment;
import com.up72.ftfx.model.UserModel;
import com.up72.ftfx.service.DownLoadService;
import com.up72.ftfx.utils.FileCache;
import com.up72.library.utils.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 to 11, from the main screen reached by logging in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest extends AppTest {

    /**
     * Consumes the next recorded start, requires it to target WebViewActivity, and returns its url
     * extra; each call removes one intent from the queue.
     */
    private static String startedUrl(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void homeFeedFillsCarouselGalleryAndCasesAndOpensTheirPages() throws Exception {
        MainActivity main = login(MEMBER, PASSWORD);
        final RecyclerView list = (RecyclerView) tab(main, 0).findViewById(R.id.recylerview);
        // Waits until the feed has loaded four adapter items and position 1 is bound, since the
        // data arrives from the server asynchronously.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(1) != null);
        View banner = list.findViewHolderForAdapterPosition(0).itemView;
        final ViewPager pager = (ViewPager) banner.findViewById(R.id.viewPager);
        ViewGroup dots = (ViewGroup) banner.findViewById(R.id.layDot);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // The carousel advances by itself; polling until item 1 shows proves its timer fires and
        // moves the selected dot.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // Page 3 selects dot 0, matching a dot index equal to the page index modulo the three dots
        // (3 mod 3 = 0).
        pager.setCurrentItem(3);
        assertTrue(dots.getChildAt(0).isSelected());
        assertFalse(dots.getChildAt(2).isSelected());

        // A down and an up at the same point 50 ms apart count as a tap on the pager, which opens
        // a news detail page.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("/jsp/app/news/do.jsp?method=detail&id=1", startedUrl(main));
        // The gallery row holds two entries, and tapping the second opens the activity detail with
        // id 2.
        ViewGroup gallery = (ViewGroup) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_gallery);
        assertEquals(2, gallery.getChildCount());
        gallery.getChildAt(1).performClick();
        assertEquals("/jsp/app/activity/do.jsp?method=detail&id=2", startedUrl(main));
        // Position 2 may not be bound until the list scrolls, so the test scrolls to the end and
        // waits for its holder.
        list.scrollToPosition(3);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("/jsp/app/case/do.jsp?method=detail&id=1", startedUrl(main));

        ((ViewGroup) list.getParent()).removeView(list); // the screen goes away
        waitFor(() -> true);
        int shown = pager.getCurrentItem();
        Thread.sleep(2500);
        waitFor(() -> true);
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void addTabKeepsItsOriginInPlaceAndOpensOthersAsWebPages() throws Exception {
        MainActivity main = login(MEMBER, PASSWORD);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertTrue(fragment(main, 1).isVisible());
        assertFalse(fragment(main, 0).isVisible());
        WebView web = (WebView) tab(main, 1);
        String page = "http://service.example:9292/jsp/app/customer/do.jsp?method=add&salesMemberId=1";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // Links with the same scheme, host and port stay in this WebView, with the host compared
        // case-insensitively. A different scheme, port or host starts WebViewActivity instead.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://SERVICE.example:9292/jsp/app/customer/do.jsp?method=list");
        assertEquals("http://SERVICE.example:9292/jsp/app/customer/do.jsp?method=list", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
        for (String other : new String[]{"https://service.example:9292/a", "http://service.example:8080/a", "http://other.example:9292/a"}) {
            client.shouldOverrideUrlLoading(web, other);
            assertEquals(other, startedUrl(main));
        }
        // A WebViewActivity opened on a foreign host loads the page but registers no JavaScript
        // interface named android.
        Intent external = new Intent(main, WebViewActivity.class).putExtra("url", "http://other.example:9292/a");
        WebView outside = webView(Robolectric.buildActivity(WebViewActivity.class, external).setup().get());
        assertEquals("http://other.example:9292/a", shadowOf(outside).getLastLoadedUrl());
        assertNull(shadowOf(outside).getJavascriptInterface("android"));

        AddFragment add = (AddFragment) fragment(main, 1);
        add.toWebViewActivity("http://other.example:9292/b");
        assertEquals("http://other.example:9292/b", startedUrl(main));
        // getWebAppBack("1") clears the web view's history; the wait shows this happens later on
        // the main looper.
        add.getWebAppBack("1");
        waitFor(() -> shadowOf(web).wasClearHistoryCalled());
        shadowOf(web).setCanGoBack(true);
        // goBack is called from another thread, as a page bridge call would be. It must not touch
        // the WebView there, and exactly one goBack happens once the main looper runs.
        Thread bridge = new Thread(add::goBack); // the page calls in on its own thread
        bridge.start();
        bridge.join();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        waitFor(() -> shadowOf(web).getGoBackInvocations() == 1);
        // The back key is consumed: it loads the page's webBack function instead of finishing the
        // activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:webBack()", shadowOf(web).getLastLoadedUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void myCenterShowsTheMemberAndBalanceAndOpensEachRow() throws Exception {
        MainActivity main = login(MEMBER, PASSWORD);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        final View my = tab(main, 2);
        // The header shows the cached user's name, region and phone behind label prefixes.
        assertEquals("姓名:张三", text(my, R.id.tv_username));
        assertEquals("地区:北京", text(my, R.id.tv_adreess));
        assertEquals("手机号:" + MEMBER, text(my, R.id.tv_phone));
        // The balance is fetched separately, so the test waits for it; the eye icon then toggles
        // between four asterisks and the amount.
        waitFor(() -> text(my, R.id.tvMoneyCount).equals("1280.50"));
        my.findViewById(R.id.iv_see).performClick();
        assertEquals("****", text(my, R.id.tvMoneyCount));
        my.findViewById(R.id.iv_see).performClick();
        assertEquals("1280.50", text(my, R.id.tvMoneyCount));

        // rows and pages are parallel arrays; each click must start WebViewActivity with that
        // relative path, several of them carrying member id 1 as salesMemberId or id.
        int[] rows = {R.id.layInfo, R.id.layMyFriend, R.id.layGift, R.id.layCustomer, R.id.layPeople, R.id.layManager, R.id.layAboutUs, R.id.layFeedBack};
        String[] pages = {"myMessage/do.jsp?method=page&salesMemberId=1", "myAccount/do.jsp?method=page&status=1&salesMemberId=1",
                "goods/do.jsp?method=page", "customer/do.jsp?method=page&salesMemberId=1", "royalty/do.jsp?method=page&id=1",
                "takeover/do.jsp?method=page&id=1", "aboutus/do.jsp?method=page", "feedBack/do.jsp?method=page&salesMemberId=1"};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals("/jsp/app/" + pages[i], startedUrl(main));
        }

        my.findViewById(R.id.layFriends).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board lists four platforms. Item 2 starts a chooser whose text ends with the
        // share page address, then a toast names that platform.
        assertArrayEquals(new CharSequence[]{"QQ", "QZONE", "WEIXIN", "WEIXIN_CIRCLE"}, shadowOf(board).getItems());
        shadowOf(board).clickOnItem(2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://app-host.example:9292/jsp/app/share/do.jsp?method=page"));
        waitForToast("WEIXIN 分享成功啦");

        my.findViewById(R.id.laySetting).performClick();
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // isOpen arrives as a boxed Boolean, so the serializable extra compares equal to true.
        assertEquals(true, setting.getSerializableExtra("isOpen"));
    }

    @Test
    public void webPageLoadsItsPathRenamesTheMemberAndCloses() throws Exception {
        MainActivity main = login(MEMBER, PASSWORD);
        tab(main, 2).findViewById(R.id.layInfo).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = webView(web);
        // The page loads the row's path on the app server and exposes the activity itself as the
        // android interface. A foreign link starts another WebViewActivity and leaves this page's
        // URL unchanged.
        String url = "http://app-server.example:9292/jsp/app/myMessage/do.jsp?method=page&salesMemberId=1";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertSame(web, shadowOf(page).getJavascriptInterface("android"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example:9292/a");
        assertEquals("http://other.example:9292/a", startedUrl(web));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // modifyName updates the my-center label in the main activity and the cached user; the
        // wait covers the label changing asynchronously.
        web.modifyName("李四");
        waitFor(() -> text(tab(main, 2), R.id.tv_username).equals("姓名:李四"));
        assertEquals("李四", ((UserModel) FileCache.readObject(app, "KEY_USER")).getName());
        // With the page focused and able to go back, the back key's press and release load webBack
        // instead of finishing.
        shadowOf(web).setCurrentFocus(page); // the page was tapped
        shadowOf(page).setCanGoBack(true);
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:webBack()", shadowOf(page).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        // getWebAppBack finishes the activity only for "1"; with "2" it stays open.
        web.getWebAppBack("2");
        assertFalse(web.isFinishing());
        web.getWebAppBack("1");
        assertTrue(web.isFinishing());
    }

    @Test
    public void headImageIsTakenCroppedAndUploaded() throws Exception {
        MainActivity main = login(MEMBER, PASSWORD);
        tab(main, 2).findViewById(R.id.layInfo).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        web.uploadImage();
        Intent take = shadowOf(web).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), take.getComponent().getClassName());

        // Camera permission is granted first so TakePhotoActivity fires the capture intent at
        // once. The returned 40 by 30 bitmap is saved to a non-empty file whose path comes back in
        // the result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TakePhotoActivity photo = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        Intent capture = shadowOf(photo).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(photo.isFinishing());
        Intent taken = shadowOf(photo).getResultIntent();
        assertTrue(new File(taken.getStringExtra("path")).length() > 0);

        // The photo result starts the crop activity; no cropper runs here, so the test writes
        // known bytes to its output file itself.
        shadowOf(web).receiveResult(take, Activity.RESULT_OK, taken);
        Intent crop = shadowOf(web).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write("square head image".getBytes("UTF-8"));
        }
        // A successful crop result uploads the file. The server path saved as the user's head
        // image is passed JSON-quoted to uploadImgCallback, and fetching it back over HTTP must
        // return the same bytes.
        shadowOf(web).receiveResult(crop, Activity.RESULT_OK, new Intent());
        final WebView webView = webView(web);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:uploadImgCallback("));
        String path = ((UserModel) FileCache.readObject(app, "KEY_USER")).getHeadImg();
        assertTrue(path.startsWith("/upload/"));
        assertEquals("javascript:uploadImgCallback(" + JSONObject.quote(path) + ")", shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = new URL("http://app-host.example:9292" + path).openStream()) {
            assertEquals("square head image", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * Builds SettingActivity with only the isOpen extra, letting a test choose the push switch's
     * starting state.
     */
    private SettingActivity openSettings(boolean isOpen) {
        Intent intent = new Intent(app, SettingActivity.class).putExtra("isOpen", isOpen);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void settingsDownloadsTheNewVersionAndSwitchesPush() throws Exception {
        // Storage permission lets the update dialog's positive button start DownLoadService.
        // Robolectric only records service starts, so the service is then run synchronously with
        // handleIntent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SettingActivity setting = openSettings(true);
        waitFor(() -> text(setting.getWindow().getDecorView(), R.id.tv_versionNum).equals("版本号：2"));
        setting.findViewById(R.id.layVersion).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(setting).peekNextStartedService() != null);
        Intent download = shadowOf(setting).getNextStartedService();
        assertEquals("http://app-server.example:9292/upload/app.apk", download.getStringExtra("DOWNLOAD_URL"));
        Robolectric.buildIntentService(DownLoadService.class, download).create().handleIntent();
        // After downloading, the service starts an install view with the APK MIME type on the
        // saved file, whose bytes must match what the server served.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("stand-in installer package", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

        SwitchButton push = (SwitchButton) setting.findViewById(R.id.switchButtonName);
        assertTrue(push.isChecked());
        // Toggling the switch enables or disables the push agent and stores isOpen. Each read uses
        // the opposite default, so only a written value passes.
        push.setChecked(false);
        assertFalse(PushAgent.getInstance(app).isEnabled());
        assertFalse(PrefsUtil.read(app, "isOpen", true));
        push.setChecked(true);
        assertTrue(PushAgent.getInstance(app).isEnabled());
        assertTrue(PrefsUtil.read(app, "isOpen", false));
    }

    @Test
    public void updateCheckToastsWithoutAVersionOrWhenCurrentAndWhenTheDownloadFails() throws Exception {
        openSettings(false).findViewById(R.id.layVersion).performClick();
        waitForToast("暂无版本更新");

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Setting versionCode to 2, the number shown as the server's version, makes the next check
        // answer that the app is current.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        final SettingActivity setting = openSettings(false);
        waitFor(() -> text(setting.getWindow().getDecorView(), R.id.tv_versionNum).equals("版本号：2"));
        setting.findViewById(R.id.layVersion).performClick();
        waitForToast("已经是最新版本");

        // A download URL the server lacks makes the service toast a failure instead of starting an
        // installer.
        Intent missing = new Intent().putExtra("DOWNLOAD_URL", "http://app-server.example:9292/upload/missing.apk");
        Robolectric.buildIntentService(DownLoadService.class, missing).create().handleIntent();
        waitForToast("下载失败，请重试");
    }
}
