/*
 * Shows the gender passed in as checked and returns the one the user taps; a tap on either button
 * ends the screen at once.
 */
package com.io.sylincom.bgsp.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.io.sylincom.bgsp.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改性别: the "gender" extra is shown checked; a choice goes back under "gender" with result
 * code 2.
 */
@ContentView(R.layout.activity_gender)
public class GenderUI extends BaseUI {
    @ViewInject(R.id.rb_gender_man)
    private RadioButton rb_man;
    @ViewInject(R.id.rb_gender_woman)
    private RadioButton rb_woman;

    @Override
    protected void setControlBasis() {
        setTitleleft("修改性别");
        leftsetImageback();
        String gender = getIntent().getStringExtra("gender");
        // A value other than "男" or "女", or no extra at all, leaves both buttons unchecked.
        rb_man.setChecked("男".equals(gender));
        rb_woman.setChecked("女".equals(gender));
    }

    @OnClick({R.id.rb_gender_man, R.id.rb_gender_woman})
    private void choose(View v) {
        Intent intent = new Intent();
        intent.putExtra("gender", v.getId() == R.id.rb_gender_man ? "男" : "女");
        // Result code 2 rather than RESULT_OK, so the caller must test for 2.
        setResult(2, intent);
        finish();
    }

    @Override
    protected void prepareData() {
    }

    @Override
    protected void menu() {
    }

    @Override
    protected void PersonalInformation() {
    }

    @Override
    protected void back() {
        // Finishes without setResult, so the caller gets RESULT_CANCELED and no "gender" extra.
        finish();
    }

    @Override
    public void onLoadOver() {
    }
}
