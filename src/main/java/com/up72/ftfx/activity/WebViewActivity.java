/*
 * Hosts a web page given by the "url" intent extra, expanding server-relative paths with the fixed
 * host. Only pages on the app's own server get the "android" JavaScript object, through which a
 * page can pick a photo, close the screen, rename the user or answer a back request. A link stays
 * in this view when it is on the same side (app server or outside) as the starting page, and
 * otherwise opens in a new screen of this type. The avatar flow runs TakePhotoActivity, then the
 * square cropper, then the upload, updates the cached user and returns the uploaded path to the
 * page through uploadImgCallback.
 */
package com.up72.ftfx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soundcloud.android.crop.Crop;
import com.up72.ftfx.R;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.manager.RouteManager;
import com.up72.ftfx.model.UserModel;
import com.up72.ftfx.utils.AppManager;
import com.up72.ftfx.utils.FileCache;
import com.up72.ftfx.utils.FileUpload;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    /**
     * Request code for TakePhotoActivity, kept apart from Crop.REQUEST_CROP, which
     * onActivityResult also handles.
     */
    private static final int UPDATE_HEADIMAGE = 1001;//拍摄头像
    private WebView webview;
    /**
     * The starting page after expansion; links followed inside this view do not change it, so
     * later isAppPage(url) checks still test the first page.
     */
    private String url;

    @Override
    protected int getContentView() {
        return R.layout.activity_webview;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void init() {
        AppManager.getAppManager().addActivity(this);
        webview = (WebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        url = this.getIntent().getExtras().getString("url");
        if (url.startsWith("/")) {
            url = "http://app-server.example:9292" + url;
        }
        //只给本应用的页面设置一个HOST 便于JS回调到 android类中
        if (isAppPage(url)) {
            // Only app-server pages get the "android" object that exposes the @JavascriptInterface
            // methods below.
            webview.addJavascriptInterface(this, "android");
        }
        settings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching results keep the link here: app page to app page, or outside page to
                // outside page. A crossing link, for example from an app page to an https site,
                // opens a new WebViewActivity, which decides about the bridge from its own url.
                if (isAppPage(url) == isAppPage(WebViewActivity.this.url)) {
                    view.loadUrl(url);//在当前的webview中跳转到新的url
                } else {
                    RouteManager.getInstance().toWebView(WebViewActivity.this, "", url);
                }
                // Returning true stops the WebView from loading the link itself, because every
                // branch above has already handled it.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading("正在加载...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                cancelLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        webview.loadUrl(url);
    }

    /**
     * 本应用服务器的页面
     */
    private static boolean isAppPage(String url) {
        Uri uri = Uri.parse(url);
        return "http".equalsIgnoreCase(uri.getScheme()) && uri.getPort() == 9292
                && ("app-server.example".equalsIgnoreCase(uri.getHost()) || "service.example".equalsIgnoreCase(uri.getHost()));
    }

    /**
     * 调用JS更新头像url
     */
    @JavascriptInterface
    public void uploadImage() {
        // The chosen image path comes back in onActivityResult under UPDATE_HEADIMAGE.
        startActivityForResult(new Intent(this, TakePhotoActivity.class), UPDATE_HEADIMAGE);
    }

    @JavascriptInterface
    public void goBack() {
        hideSoftKeyBoard();
        finish();
    }

    @JavascriptInterface
    public void modifyName(String name) {
        // Hands the new name to EventBus subscribers as a NAME event, and this activity adds
        // nothing else.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.NAME, null, name));
    }

    /**
     * webapp中路由返回值
     */
    @JavascriptInterface
    public void getWebAppBack(String type) {
        // Only the value "1" closes the screen; any other route value is ignored.
        if (type.equals("1")) {
            hideSoftKeyBoard();
            finish();
        }
    }

    private File croppedImg;   //截取后的图片文件

    /**
     * 裁剪图片为正方形
     */
    private void startPhotoZoom(Uri uri, int size) {
        try {
            //设置输出文件夹
            croppedImg = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            if (!croppedImg.exists()) {
                // The cropper starts only when a new file is created; if the file already exists
                // or creation fails, nothing starts and no result comes back.
                if (croppedImg.createNewFile()) {
                    log.i(croppedImg.getAbsolutePath());
                    // Crop returns to onActivityResult with Crop.REQUEST_CROP and writes the
                    // square image, at most size by size, into croppedImg.
                    Crop.of(uri, Uri.fromFile(croppedImg)).asSquare().withMaxSize(size, size).start(this);
                }
            }
        } catch (IOException e) {
            log.e(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == UPDATE_HEADIMAGE) {
                // TakePhotoActivity returns the picked image's file path under "path", and it is
                // cropped to at most 200 by 200.
                String imagePath = data.getStringExtra("path");
                log.e("imagePath--------->" + imagePath);
                File file = new File(imagePath);
                startPhotoZoom(Uri.fromFile(file), 200);
            } else if (requestCode == Crop.REQUEST_CROP && croppedImg != null) {
                updateImg(croppedImg);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            showToast("图片裁剪失败");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 上传图片
     */
    public void updateImg(File file) {
        String originalName = null;
        try {
            originalName = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sends the file as the multipart field "Filedata", with the URL-encoded file name as a
        // query parameter.
        FileUpload.upload(file, "http://app-server.example:9292/component/upload/uploadify?originalName=" + originalName, "Filedata", new FileUpload.ICallback() {
            @Override
            public void onSuccess(Object obj) {
                Log.e("TAG", obj + "");
                try {
                    // Expects a body like {"data":{"relativePath":"..."}}. The path becomes the
                    // cached user's head image, and two events follow: PICTURE for other
                    // subscribers and UPLOADIMG, which this activity passes on to the page.
                    JSONObject object = new JSONObject(obj.toString()).optJSONObject("data");
                    String path = object.optString("relativePath");
                    UserModel userModel = (UserModel) FileCache.readObject(getApplicationContext(), "KEY_USER");
                    userModel.setHeadImg(path);
                    FileCache.writeObject(getApplicationContext(), "KEY_USER", userModel);
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.PICTURE, null, path));
                    EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.UPLOADIMG, null, object.optString("relativePath")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object obj) {
                log.e("fail");
            }
        });
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        super.onEventMainThread(event);
        switch (event.type) {
            case UPLOADIMG:
                String obj = (String) event.data;
                // JSONObject.quote turns the path into a quoted JavaScript string literal, so
                // "/img/a.jpg" is passed as "\"/img/a.jpg\"" to uploadImgCallback.
                webview.loadUrl("javascript:uploadImgCallback(" + JSONObject.quote(obj) + ")");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog left from onPageStarted, then detaches child views before
        // the WebView is destroyed.
        cancelLoading();
        webview.removeAllViews();
        webview.destroy();
    }

    private void hideSoftKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the focused view's window before the page closes the screen.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelLoading();
            // With history in the view and an app page as the start, the back key is handed to the
            // page's webBack(), which can close the screen by calling getWebAppBack("1");
            // otherwise the default back handling runs.
            if (webview != null && webview.canGoBack() && isAppPage(url)) {
                // 页面有自己的返回路由，交给页面处理
                webview.loadUrl("javascript:webBack()");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
