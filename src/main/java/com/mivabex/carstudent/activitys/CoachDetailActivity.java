/*
 * Shows one coach's profile fetched from the server, lets the student bind that coach, and opens
 * the coach's evaluation list. onCreate reads the coach id, class id and type name from the intent
 * extras, sets up the avatar image options, looks up the views and starts getCoachDetail. That
 * request posts the stored user id and the coach id, and its success callback passes the
 * response's "jta" and "jd" objects to bindData, which fills the views. The bind button opens a
 * confirmation dialog whose bindSureHandler calls bindCoach, and a successful bind opens either
 * the ID-card screen or the appointment screen, depending on the stored name and ID card. The
 * dialog field holds the loading dialog of whichever request started last.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.ui.MyDialog;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练的详细信息界面
 */
public class CoachDetailActivity extends BaseActivity implements
        OnClickListener {
    private static final String TAG = "CoachDetailActivity";
    /**
     * The three ids default to empty strings; onCreate overwrites them from the extras, and
     * Bundle.getString yields null for an absent key, so they can end up null.
     */
    private String coachID = "";
    private String classID = "";
    private String typeName = "";
    private ImageView coach_hade_iv;
    private RelativeLayout rl_form_school;
    private RelativeLayout rl_class_level;
    private RelativeLayout rl_cur_stu;
    private RelativeLayout rl_count_stu;
    private RelativeLayout rl_evaluate_base;
    private TextView tv_form_school;
    private TextView tv_class_level;
    private TextView tv_choch_name_sex_age;
    private TextView tv_cur_stu;
    private TextView tv_count_stu;
    private TextView tv_evaluate_base;
    private Button btn_coach_bind;
    /**
     * Each request replaces this dialog with a new loading dialog, and the dialog is dismissed in
     * that request's callbacks and again in onDestroy.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_detail);
        // With no extras the bundle is null, so the NullPointerException is caught here and the
        // ids keep their empty defaults.
        try {
            Bundle bundle = this.getIntent().getExtras();
            coachID = bundle.getString("COACH_ID");
            classID = bundle.getString("CLASS_ID");
            typeName = bundle.getString("TYPE_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default head icon is shown while loading, for an empty URI and on failure; the image
        // is cropped to a circle with a 5-pixel white border, and RGB_565 stores two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.defult_head_icon) // resource or drawable
                .showImageForEmptyUri(R.drawable.defult_head_icon) // resource or drawable
                .showImageOnFail(R.drawable.defult_head_icon) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // initView must run before initData, because the response callback writes into the views
        // it looks up.
        initView();
        initData();
    }

    private void initData() {
        getCoachDetail(coachID);
    }

    private void getCoachDetail(String id) {
        // The loading dialog stays up until the success or failure callback dismisses it.
        dialog = Utils.createLoadingDialog(this, "数据加载中...");
        dialog.show();
        Log.i(TAG, ".getCoachDetail--id=" + id);
        // The user id comes from shared preferences under "user_only_id" and defaults to an empty
        // string when no value is stored.
        String userId = (String) Util_sharedPreferences.getParam(
                this, "user_only_id", "");

        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("trainerId", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The server receives one form field, "pars", whose value is the JSON text
        // {"userId":…,"trainerId":…}.
        params.add("pars", object.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(NetConfig.RequestType.COACH_DETAIL,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        Log.i(TAG, statusCode + ":" + new String(responseBody));
                        try {
                            ResponseParser parser = new ResponseParser(
                                    new String(responseBody));
                            // Only a true flag leads on to binding; otherwise the server message
                            // is only logged and the views keep their layout defaults.
                            if (parser.getFlag()) {
                                JSONObject jsonObj = parser.getDataJsonObj();
                                // optJSONObject returns null for a missing key, and bindData's
                                // catch-all then swallows the resulting NullPointerException.
                                JSONObject jtaObj = jsonObj.optJSONObject("jta");
                                JSONObject jdObj = jsonObj.optJSONObject("jd");
                                bindData(jtaObj, jdObj);
                            } else {
                                Log.i(TAG, "服务器异常" + parser.getMsg());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissal comes after parsing, so the dialog stays up while the views
                        // are filled.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        dialog.dismiss();
                        Log.i(TAG, "请求失败！");
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
        // displayedImages is static and shared by every instance, so clearing it makes the avatar
        // fade in again the next time this screen opens.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The opt getters return 0 or "" for missing keys, so a missing age shows as "0岁" and a
     * missing count shows as "0" rather than failing.
     */
    private void bindData(JSONObject jtaObj, JSONObject jdObj) {
        try {
            int sexType = jtaObj.optInt("sex");
            String sex = "";
            // Only 1 maps to 男; any other value, including 0 from a missing key, shows 女.
            if (sexType == 1) {
                sex = "男";
            } else {
                sex = "女";
            }
            String subjectName = jtaObj.optString("subjectName");
            // Appending "" turns the int into text for setText, so an age of 35 becomes "35" and
            // then "35岁".
            String age = jtaObj.optInt("age") + "";
            String trainerID = jtaObj.optString("trainerId");
            String trainerName = jtaObj.optString("trainerName");
            String drivingName = jtaObj.optString("drivingName");
            String resourceUrl = jtaObj.optString("resourceUrl");

            String gcomment = jdObj.optString("gcomment");
            String totalNum = jdObj.optInt("totalNum") + "";
            String num = jdObj.optInt("num") + "";
            String level = jdObj.optInt("level") + "";

            String currentNum = jdObj.optInt("currentNum") + "";
            ImageLoader.getInstance().displayImage(
                    NetConfig.HEAD_URL_BASE + resourceUrl, coach_hade_iv,
                    options, animateFirstListener);
            tv_choch_name_sex_age.setText(trainerName + "   " + sex + "   "
                    + age + "岁");
            tv_form_school.setText(drivingName);
            // typeName comes from the intent extras, not from the server, and is appended directly
            // after the subject name.
            tv_class_level.setText(subjectName + typeName);
            tv_cur_stu.setText(currentNum);
            tv_count_stu.setText(totalNum);
            // With a num of 12, the text ends in "12人评", after the "好评" prefix and gcomment.
            tv_evaluate_base
                    .setText("好评" + gcomment + "   " + num + "人评");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        coach_hade_iv = (ImageView) findViewById(R.id.coach_hade_iv);
        tv_choch_name_sex_age = (TextView) findViewById(R.id.tv_choch_name_sex_age);
        rl_form_school = (RelativeLayout) findViewById(R.id.rl_form_school);
        rl_class_level = (RelativeLayout) findViewById(R.id.rl_class_level);
        rl_cur_stu = (RelativeLayout) findViewById(R.id.rl_cur_stu);
        rl_count_stu = (RelativeLayout) findViewById(R.id.rl_count_stu);
        rl_evaluate_base = (RelativeLayout) findViewById(R.id.rl_evaluate_base);
        // Among the looked-up rows, only the evaluation row is routed to this activity's onClick;
        // the bind button has its own listener.
        rl_evaluate_base.setOnClickListener(this);
        tv_form_school = (TextView) findViewById(R.id.tv_form_school);
        tv_class_level = (TextView) findViewById(R.id.tv_class_level);
        tv_cur_stu = (TextView) findViewById(R.id.tv_cur_stu);
        tv_count_stu = (TextView) findViewById(R.id.tv_count_stu);
        tv_evaluate_base = (TextView) findViewById(R.id.tv_evaluate_base);
        btn_coach_bind = (Button) findViewById(R.id.btn_coach_bind);
        btn_coach_bind.setOnClickListener(bindClickListener);

    }

    /**
     * Shows a two-button confirmation instead of binding at once; the user's choice arrives as a
     * Message on bindSureHandler.
     */
    private OnClickListener bindClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            MyDialog successDialog = new MyDialog(
                    CoachDetailActivity.this, R.style.MyDialog,
                    "确认绑定该教练？", true, false);
            ArrayList<String> buttonNames = new ArrayList<String>();
            // The names are given in order, cancel first and confirm second; the handler treats
            // what 1 as confirm and what 0 as cancel.
            buttonNames.add("取消");
            buttonNames.add("确定");
            successDialog.setButtonText(buttonNames);
            successDialog.show();
            // Back presses and outside touches are disabled, so the dialog closes only through the
            // handler.
            successDialog.setCancelable(false);
            successDialog.setCanceledOnTouchOutside(false);
            successDialog.listen(new bindSureHandler(successDialog));

        }
    };

    /**
     * Posts the user id, trainer id and subject id to bind the coach; on success it picks the next
     * screen from the stored name and ID card.
     */
    private void bindCoach(String trainerId, String subjectId) {
        dialog = Utils.createLoadingDialog(this, "绑定中...");
        dialog.show();
        String userId = (String) Util_sharedPreferences.getParam(
                this, "user_only_id", "");
        // Name and ID card are read before the request, so the routing decision uses their values
        // at the moment the bind starts.
        String tName = (String) Util_sharedPreferences.getParam(
                this, "cn_name", "");
        String idCard = (String) Util_sharedPreferences.getParam(
                this, "identification", "");

        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("trainerId", trainerId);
            object.put("subjectId", subjectId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        params.add("pars", object.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(NetConfig.RequestType.BIND_COACH, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // The loading dialog is dismissed first in this callback, before the
                        // response is parsed.
                        dialog.dismiss();
                        Log.i(TAG, statusCode + ":" + new String(responseBody));
                        try {
                            ResponseParser parser = new ResponseParser(
                                    new String(responseBody));
                            if (parser.getFlag()) {
                                Intent intent = new Intent();
                                // These extras use the lower-case keys "coach_id" and "class_id",
                                // not the upper-case keys this activity reads.
                                intent.putExtra("coach_id", trainerId);
                                intent.putExtra("class_id", subjectId);
                                // If either value is empty or still the placeholder "未填写", the
                                // student goes to BindIDCard2Activity; for example, an empty
                                // idCard sends them there even when the name is filled in.
                                if (TextUtils.isEmpty(tName) || TextUtils.isEmpty(idCard) || tName.equals("未填写") || idCard.equals("未填写")) {
                                    intent.setClass(CoachDetailActivity.this,
                                            BindIDCard2Activity.class);
                                } else {
                                    intent.setClass(CoachDetailActivity.this,
                                            Coach2AppintmentActivity.class);
                                }
                                // The server message is toasted in both branches, so the user sees
                                // it whether binding succeeded or not.
                                Toast.makeText(CoachDetailActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
                                startActivity(intent);
                            } else {
                                Toast.makeText(CoachDetailActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
                                Log.i(TAG, "服务器异常" + parser.getMsg());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        dialog.dismiss();
                        Log.i(TAG, "请求失败！");
                    }
                });
    }

    /**
     * Only the evaluation row is handled; it passes coachID under "trainer_id" to the evaluation
     * list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_evaluate_base:

            Intent mIntent = new Intent();
            mIntent.putExtra("trainer_id",coachID);
            mIntent.setClass(this, CoachAllEvaluateActivity.class);
            startActivity(mIntent);

            break;

        }
    }

    /**
     * Closes this screen, returning to whichever activity is below it.
     */
    public void cancle(View v) {
        finish();
    }

    /**
     * Fades an image in only the first time its URI loads in this process; later loads of the same
     * URI appear at once.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * A synchronized list, because the image loader's callbacks and onDestroy's clear both
         * touch it.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A null bitmap is skipped, so a failed load is not recorded and will fade in on a
            // later successful load.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms, and the URI is recorded right after it starts so that
                    // a repeat load does not animate again.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, here
     * the UI thread in the click listener, so bindCoach runs on the main thread.
     */
    private class bindSureHandler extends Handler {

        /**
         * This is the confirmation dialog; it hides the activity's loading-dialog field of the
         * same name.
         */
        private Dialog dialog;

        public bindSureHandler(Dialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    // bindCoach runs before the confirmation is dismissed, and classID is sent as
                    // the subject id; a what value other than 0 or 1 leaves the dialog open.
                    bindCoach(coachID, classID);
                    dialog.dismiss();
                } else if (msg.what == 0) {
                    dialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
