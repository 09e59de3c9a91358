/*
 * Detail screen that shows one message's text, passed in through the "address" Intent extra and
 * indented with four tab characters.
 */
package com.io.sylincom.bgsp.app.ui;

import android.widget.TextView;

import com.io.sylincom.bgsp.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 信息详情
 */
@ContentView(R.layout.activity_messag_content)
public class MessageContentUI extends BaseUI {
    @ViewInject(R.id.message_content_text)
    private TextView message_content_text;
    /**
     * Message text read from the launching Intent.
     */
    private String address;

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void setControlBasis() {
        setTitleleft("信息详情");
        titleGone();

    }

    @Override
    protected void prepareData() {
        // When the extra is absent this is null, and the string concatenation below then displays
        // the literal text "null" after the tabs.
        address = getIntent().getStringExtra("address");
        message_content_text.setText("\t\t\t\t"+address);

    }


    @Override
    protected void PersonalInformation() {

    }

    @Override
    protected void menu() {

    }


    @Override
    public void onLoadOver() {

    }
}
