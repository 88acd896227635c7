/*
 * Shows the signed-in user's profile page, with name, region, phone, avatar and a balance that can
 * be masked, plus rows that open server pages in a web view, the settings screen or a share board.
 * init binds the views and listeners and then calls initData, which reads the cached UserModel and
 * sends a MoneyEngine request tagged with getRequestTag(); the reply arrives in
 * onEventMainThread(DataEvent) and fills moneyCount. PICTURE and NAME ClickEvents change
 * userModel, write it back to FileCache under "KEY_USER" and refresh the view. Sharing takes two
 * steps: shareContent sets the image and opens the board, then shareBoardlistener builds the share
 * for the chosen platform.
 */
package com.up72.ftfx.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.up72.ftfx.R;
import com.up72.ftfx.event.ClickEvent;
import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.manager.RouteManager;
import com.up72.ftfx.manager.UserManager;
import com.up72.ftfx.model.UserModel;
import com.up72.ftfx.net.MoneyEngine;
import com.up72.ftfx.utils.FileCache;
import com.up72.library.utils.PrefsUtil;
import com.up72.library.utils.StringUtil;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private RoundedImageView userImg;
    /**
     * Taken from UserManager in init and used by every id-based page path; the PICTURE and NAME
     * handlers change this same object before caching it.
     */
    private UserModel userModel;
    private TextView tv_adreess;
    private TextView tv_phone;
    private TextView tv_username;
    private TextView tvMoneyCount;
    /**
     * Last balance string from the server; it stays null until GET_MONEY_SUCCESS arrives, and the
     * iv_see toggle shows this value again when unmasking.
     */
    private String moneyCount;
    /**
     * Set in shareContent and read later by shareBoardlistener, so a share can only be built after
     * shareContent has run.
     */
    private UMImage image;

    private ImageView iv_see;//查看金额

    /**
     * True while the balance is visible; it starts true, so the first tap on iv_see masks it.
     */
    private boolean isSee = true;
    /**
     * Holds only the last value read from prefs in the laySetting branch.
     */
    private boolean isOpen = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_my;
    }

    @Override
    protected void init(View view) {
        initTitle("个人中心");
        // Must be set before initData and the click handlers, because all of them dereference
        // userModel.
        userModel = UserManager.getInstance().getUserModel();
        userImg = (RoundedImageView) view.findViewById(R.id.image);
        iv_see = (ImageView) view.findViewById(R.id.iv_see);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_adreess = (TextView) view.findViewById(R.id.tv_adreess);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tvMoneyCount = (TextView) view.findViewById(R.id.tvMoneyCount);

        iv_see.setOnClickListener(this);
        view.findViewById(R.id.layInfo).setOnClickListener(this);
        view.findViewById(R.id.layGift).setOnClickListener(this);
        view.findViewById(R.id.layCustomer).setOnClickListener(this);
        view.findViewById(R.id.layPeople).setOnClickListener(this);
        view.findViewById(R.id.layManager).setOnClickListener(this);
        view.findViewById(R.id.layFriends).setOnClickListener(this);
        view.findViewById(R.id.layAboutUs).setOnClickListener(this);
        view.findViewById(R.id.layFeedBack).setOnClickListener(this);
        view.findViewById(R.id.laySetting).setOnClickListener(this);
        view.findViewById(R.id.layMyFriend).setOnClickListener(this);

        // Runs last so that every TextView is already bound when initData writes to it.
        initData();
    }

    private void initData() {
        // The request is asynchronous and the balance arrives later through onEventMainThread, so
        // the text fields below are filled first.
        getMoney();
        tv_username.setText("姓名:" + userModel.getName());
        tv_adreess.setText("地区:" + userModel.getAddress());
        tv_phone.setText("手机号:" + userModel.getPhone());
        // The stored head image is a server-relative path, so it is appended to the fixed host;
        // the same drawable serves as placeholder while loading and as the error image.
        Glide.with(getActivity())
                .load("http://app-host.example:9292" + userModel.getHeadImg())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_user_image)
                .error(R.drawable.ic_user_image)
                .into(userImg);
    }

    private void getMoney() {
        // The request tag ties the reply to this fragment, and onEventMainThread ignores events
        // that carry any other tag.
        MoneyEngine engine = new MoneyEngine(getRequestTag());
        engine.setParams(userModel.getId());
        engine.sendRequest();
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Other screens share the bus, so only events carrying this fragment's tag are handled.
        if (event.tag.equals(getRequestTag())) {

            switch (event.type) {
                case GET_MONEY_SUCCESS:

                    moneyCount = (String) event.data;
                    // The empty-string prefix makes a null result display as the text "null".
                    tvMoneyCount.setText("" + moneyCount);
                    break;
                case GET_MONEY_FAILURE:
                    // On failure, event.data holds the message text shown to the user.
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_see:

                // The flag flips first and the new state is drawn after it: from shown (true), one
                // tap gives false and shows four asterisks with the user12 icon.
                isSee = !isSee;
                if (isSee) {
                    tvMoneyCount.setText(moneyCount);
                    iv_see.setImageResource(R.drawable.user11);
                } else {
                    tvMoneyCount.setText("****");
                    iv_see.setImageResource(R.drawable.user12);
                }
                break;
            // Each row opens a server page in a web view with an empty title; paths that end in an
            // id parameter take userModel.getId() as its value.
            case R.id.layInfo:

                RouteManager.getInstance().toWebView(getActivity(), "", "/jsp/app/myMessage/do.jsp?method=page&salesMemberId=" + userModel.getId());
                break;
            case R.id.layMyFriend:
                RouteManager.getInstance().toWebView(getActivity(), "", "/jsp/app/myAccount/do.jsp?method=page&status=1&salesMemberId=" + userModel.getId());
                break;
            case R.id.layGift:

                RouteManager.getInstance().toWebView(getActivity(), "", "/jsp/app/goods/do.jsp?method=page");
                break;
            case R.id.layCustomer:
                RouteManager.getInstance().toWebView(getActivity(), "", "/jsp/app/customer/do.jsp?method=page&salesMemberId=" + userModel.getId());
                break;
            case R.id.layPeople:

                // This page and the takeover page below send the user id as id rather than
                // salesMemberId.
                RouteManager.getInstance().toWebView(getActivity(), "", "/jsp/app/royalty/do.jsp?method=page&id=" + userModel.getId());
                break;
            case R.id.layManager:

                RouteManager.getInstance().toWebView(getActivity(), "", "/jsp/app/takeover/do.jsp?method=page&id=" + userModel.getId());
                break;
            case R.id.layFriends:
                shareContent();
                break;
            case R.id.layAboutUs:

                RouteManager.getInstance().toWebView(getActivity(), "", "/jsp/app/aboutus/do.jsp?method=page");
                break;
            case R.id.layFeedBack:

                RouteManager.getInstance().toWebView(getActivity(), "", "/jsp/app/feedBack/do.jsp?method=page&salesMemberId=" + userModel.getId());
                break;
            case R.id.laySetting:

                // Reads the stored flag, which defaults to true when nothing is saved, and passes
                // it to the settings screen.
                isOpen = PrefsUtil.read(getActivity(), "isOpen", true);
                RouteManager.getInstance().toSettingActivity(getActivity(), isOpen);
                break;
        }
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        // The base class handles the event first; only PICTURE and NAME are acted on here.
        super.onEventMainThread(event);
        switch (event.type) {
            case PICTURE:
                String path = (String) event.data;
                // The model is updated and cached even when path is empty; only the image reload
                // is skipped in that case.
                userModel.setHeadImg(path);//更新头像
                FileCache.writeObject(getActivity(), "KEY_USER", userModel);
                if (!StringUtil.isEmpty(path)) {
                    log.e("path---->" + path);
                    Glide.with(getActivity())
                            .load("http://app-host.example:9292" + path)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_user_image)
                            .error(R.drawable.ic_user_image)
                            .into(userImg);
                }
                break;
            case NAME:
                // The label, the in-memory model and the cached copy are all updated from the same
                // event value.
                tv_username.setText("姓名:" + event.data.toString());
                userModel.setName(event.data.toString());
                FileCache.writeObject(getActivity(), "KEY_USER", userModel);
                break;
        }
    }

    /**
     * 分享页面的初始化与调用
     */
    public void shareContent() {
        // The bitmap is decoded again each time the board opens and replaces the previous image.
        image = new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic));
        // Only these four platforms are offered, and picking one calls shareBoardlistener instead
        // of sharing directly.
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(shareBoardlistener).open();
    }

    /**
     * 分享监听器
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only success gives the user feedback; onError and onCancel below do nothing.
            Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * 设置分享面板自定义参数
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Each branch builds a new ShareAction with the same title, image, target page and
            // callback; only the last branch uses a shorter text that leaves out the leading
            // title.
            switch (share_media) {
                case QQ:
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                            .withTitle("医图分销")
                            .withText("医图分销-针对医图业务的管理工具,用最简单的工具，打开人的重要环节，用医图的销售模式，让你的销售路程更加舒畅！")
                            .withMedia(image).withTargetUrl("http://app-host.example:9292/jsp/app/share/do.jsp?method=page").share();
                    break;
                case QZONE:
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                            .withTitle("医图分销")
                            .withText("医图分销-针对医图业务的管理工具,用最简单的工具，打开人的重要环节，用医图的销售模式，让你的销售路程更加舒畅！")
                            .withMedia(image).withTargetUrl("http://app-host.example:9292/jsp/app/share/do.jsp?method=page").share();
                    break;
                case WEIXIN:
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                            .withTitle("医图分销")
                            .withText("医图分销-针对医图业务的管理工具,用最简单的工具，打开人的重要环节，用医图的销售模式，让你的销售路程更加舒畅！")
                            .withMedia(image).withTargetUrl("http://app-host.example:9292/jsp/app/share/do.jsp?method=page").share();
                    break;
                case WEIXIN_CIRCLE:
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                            .withTitle("医图分销")
                            .withText("用最简单的工具，打开人的重要环节，用医图的销售模式，让你的销售路程更加舒畅！")
                            .withMedia(image).withTargetUrl("http://app-host.example:9292/jsp/app/share/do.jsp?method=page").share();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so the share library receives what the target app
        // returns.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }
}
