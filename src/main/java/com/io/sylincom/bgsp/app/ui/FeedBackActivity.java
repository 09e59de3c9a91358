/*
 * Collects a feedback report with a problem type, a required description and pictures picked from
 * the gallery, then uploads it. addPicture opens the picture selector, and onActivityResult adds
 * each compressed result both to the files list and as a thumbnail in ll_pics. submit checks the
 * text, shows the progress dialog and hands a copy of files to UpdataFeed along with the stored
 * phone. Its callback always closes the dialog first, then acts on the server's "code": "0"
 * finishes the activity, "401" logs the user out, and anything else shows a message.
 */
package com.io.sylincom.bgsp.app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.AppProgressDialog;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: problem type, required description, optional pictures, sent with UpdataFeed.
 */
@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends BaseUI {
    /**
     * Request code passed to forResult; onActivityResult ignores any result that does not carry
     * it.
     */
    private static final int CHOOSE_PIC = 1000;

    @ViewInject(R.id.rg_feed_type)
    private RadioGroup rg_type;
    @ViewInject(R.id.et_feed_content)
    private EditText et_content;
    @ViewInject(R.id.ll_feed_pics)
    private LinearLayout ll_pics;
    @ViewInject(R.id.tv_feed_add)
    private TextView tv_add;

    /**
     * Files in the order they were picked, matching the thumbnail order; the code here only ever
     * adds to it.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Created in setControlBasis and closed through dismiss() from both network callbacks.
     */
    private AppProgressDialog progressDialog;

    @Override
    protected void setControlBasis() {
        setTitleleft("意见反馈");
        leftsetImageback();
        progressDialog = new AppProgressDialog();
    }

    @Override
    protected void prepareData() {
    }

    @OnClick({R.id.tv_feed_add})
    private void addPicture(View v) {
        // Single selection with no camera; compress(true) is what makes getCompressPath, read in
        // onActivityResult, carry a path.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .compress(true)
                .forResult(CHOOSE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves files and thumbnails unchanged.
        if (requestCode != CHOOSE_PIC || resultCode != RESULT_OK) {
            return;
        }
        List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
        // The null check sits in the loop condition, so an empty or missing result adds nothing.
        for (int i = 0; list != null && i < list.size(); i++) {
            String path = list.get(i).getCompressPath();
            // Items without a compressed path are skipped for both the list and the thumbnail row,
            // which keeps the two in step.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            files.add(file);
            ImageView iv = new ImageView(this);
            // Thumbnails take the add view's width as a square; for example, a width of 140 px
            // gives 140x140 with a right margin of 140/7 = 20.
            int size = tv_add.getLayoutParams().width;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 7;
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Inserting at childCount - 1 puts the picture before the last child, so that child
            // stays at the end; with 3 children the new view goes to index 2.
            ll_pics.addView(iv, ll_pics.getChildCount() - 1, lp);
            Glide.with(this).load(file).into(iv);
        }
    }

    @OnClick({R.id.btn_feed_submit})
    private void submit(View v) {
        // When isWifiProxy() is true the submit is dropped silently, with no message.
        if (MyApplication.isWifiProxy()) {
            return;
        }
        // Nothing is sent unless verifyClickTime() returns true.
        if (verifyClickTime()) {
            String content = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                makeText("请输入问题描述");
                return;
            }
            // With no button checked the id is -1 (View.NO_ID), findViewById returns null and the
            // type sent is "其他".
            RadioButton type = (RadioButton) findViewById(rg_type.getCheckedRadioButtonId());
            progressDialog.show(this);
            // The list is copied, so pictures picked while the request runs do not change what is
            // being sent.
            NetworkUtils.getNetworkUtils().UpdataFeed(SpUtil.getInstance().getStringValue("phone"), content,
                    type == null ? "其他" : type.getText().toString(), new ArrayList<>(files), new HttpBack<String>() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            // Closed before parsing, so the dialog goes away on every outcome,
                            // including bad JSON.
                            dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.optString("code");
                                String msg = jsonObject.optString("msg");
                                if ("0".equals(code)) {
                                    makeText("感谢您的反馈");
                                    // The picture selector's cache is cleared only on code "0"; on
                                    // any other outcome the picked files and files list stay for
                                    // another submit.
                                    PictureFileUtils.deleteCacheDirFile(FeedBackActivity.this);
                                    finish();
                                } else if ("401".equals(code)) {
                                    makeText(msg);
                                    // The server's message is shown first, then the log-out runs.
                                    settingLoginOut();
                                } else {
                                    makeText(TextUtils.isEmpty(msg) ? "提交失败" : msg);
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON is reported with the same network error
                                // text as onFailure.
                                makeText(getResources().getString(R.string.wlan_error));
                            }
                        }

                        @Override
                        public void onFailure(String errno, String strMsg) {
                            super.onFailure(errno, strMsg);
                            dismiss();
                            makeText(getResources().getString(R.string.wlan_error));
                        }
                    });
        }
    }

    /**
     * Guarded by isShowing, so calling it when the dialog is already closed is harmless.
     */
    private void dismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismissDialog();
        }
    }

    @Override
    protected void menu() {
    }

    @Override
    protected void PersonalInformation() {
    }

    @Override
    protected void back() {
        // Leaves without sending; the picked pictures are discarded with the activity.
        finish();
    }

    @Override
    public void onLoadOver() {
    }
}
