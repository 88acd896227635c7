/*
 * Requests the home feed and flattens it into one list of ItemModel rows. The reply object holds
 * three arrays. lunbotuList becomes a single type 1001 row holding all BannerModels. huodongList
 * becomes a single type 1002 row holding all ActivityModels. Each entry of anliList becomes its
 * own type 1003 row holding one CaseModel. Null or missing JSON fields turn into "" or 0, and
 * image paths get the server root prefixed. The outcome is reported as HOME_SUCCESS or
 * HOME_FAILURE.
 */
package com.up72.ftfx.net;

import com.up72.ftfx.event.DataEvent;
import com.up72.ftfx.model.ActivityModel;
import com.up72.ftfx.model.BannerModel;
import com.up72.ftfx.model.CaseModel;
import com.up72.ftfx.model.ItemModel;
import com.up72.library.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeEngine extends BaseEngine {

    public HomeEngine(String requestTag) {
        super(requestTag, "http://api.example:9292/jsp/app/interface/homepage/do/getAllNews.jsp");

    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.HOME_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.HOME_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        if (!StringUtil.isEmpty(result)) {
            // Row order is fixed: the banner row comes first, then the activity row, then the case
            // rows in reply order. A missing array still yields an empty banner or activity row,
            // but it yields no case rows at all.
            ArrayList<Object> list = new ArrayList<Object>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray bannerArray = jsonObject.optJSONArray("lunbotuList");
                JSONObject bannerObject;
                BannerModel bannerModel;
                ArrayList<BannerModel> bannerList = new ArrayList<>();
                // The null check in the loop condition turns a missing lunbotuList into zero
                // iterations rather than a NullPointerException.
                for (int i = 0; bannerArray != null && i < bannerArray.length(); i++) {
                    bannerObject = bannerArray.optJSONObject(i);
                    bannerModel = new BannerModel();
                    // isNull is true both for a missing key and for JSON null, so either case
                    // gives "" rather than the text "null" that optString would return for JSON
                    // null.
                    bannerModel.setGotoUrl(bannerObject.isNull("gotoUrl") ? "" : bannerObject.optString("gotoUrl"));
                    // Image paths are made absolute by prepending the server root. A null path
                    // stays "" instead of becoming the bare host.
                    bannerModel.setImgUrl(bannerObject.isNull("imgUrl") ? "" : "http://api.example:9292" + bannerObject.optString("imgUrl"));
                    bannerModel.setTitle(bannerObject.isNull("title") ? "" : bannerObject.optString("title"));
                    bannerModel.setTime(bannerObject.isNull("time") ? "" : bannerObject.optString("time"));
                    // readCmt falls back to 0 when it is missing or null. optInt also gives 0 for
                    // a value it cannot read as a number.
                    bannerModel.setReadCmt(bannerObject.isNull("readCmt") ? 0 : bannerObject.optInt("readCmt"));
                    bannerList.add(bannerModel);
                }
                // All banners share one row, even when the list is empty.
                list.add(new ItemModel(1001, bannerList));

                //活动
                JSONArray activityArray = jsonObject.optJSONArray("huodongList");
                JSONObject activityObject;
                ActivityModel activityModel;
                ArrayList<ActivityModel> activityList = new ArrayList<>();
                // Activities use the same missing-array guard and the same null defaults, plus
                // address and beginTime.
                for (int i = 0; activityArray != null && i < activityArray.length(); i++) {
                    activityObject = activityArray.optJSONObject(i);
                    activityModel = new ActivityModel();
                    activityModel.setGotoUrl(activityObject.isNull("gotoUrl") ? "" : activityObject.optString("gotoUrl"));
                    activityModel.setImgUrl(activityObject.isNull("imgUrl") ? "" : "http://api.example:9292" + activityObject.optString("imgUrl"));
                    activityModel.setTitle(activityObject.isNull("title") ? "" : activityObject.optString("title"));
                    activityModel.setTime(activityObject.isNull("time") ? "" : activityObject.optString("time"));
                    activityModel.setReadCmt(activityObject.isNull("readCmt") ? 0 : activityObject.optInt("readCmt"));
                    activityModel.setAddress(activityObject.isNull("address") ? "" : activityObject.optString("address"));
                    activityModel.setBeginTime(activityObject.isNull("beginTime") ? "" : activityObject.optString("beginTime"));
                    activityList.add(activityModel);
                }
                // Activities also share a single row, under type 1002.
                list.add(new ItemModel(1002, activityList));

                JSONArray caseArray = jsonObject.optJSONArray("anliList");
                JSONObject caseObject;
                CaseModel caseModel;
                // A missing anliList simply adds no rows, which leaves the list at two entries.
                for (int i = 0; caseArray != null && i < caseArray.length(); i++) {
                    caseObject = caseArray.optJSONObject(i);
                    caseModel = new CaseModel();
                    caseModel.setGotoUrl(caseObject.isNull("gotoUrl") ? "" : caseObject.optString("gotoUrl"));
                    caseModel.setImgUrl(caseObject.isNull("imgUrl") ? "" : "http://api.example:9292" + caseObject.optString("imgUrl"));
                    caseModel.setTitle(caseObject.isNull("title") ? "" : caseObject.optString("title"));
                    caseModel.setTime(caseObject.isNull("time") ? "" : caseObject.optString("time"));
                    caseModel.setReadCmt(caseObject.isNull("readCmt") ? 0 : caseObject.optInt("readCmt"));
                    // Each case gets its own 1003 row, unlike banners and activities, so three
                    // cases add three rows after the activity row.
                    list.add(new ItemModel(1003, caseModel));

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Invalid JSON makes the whole parse return null, and the rows built so far are
                // discarded.
                return null;
            }
            return list;
        }
        // An empty reply also yields null.
        return null;
    }
}
