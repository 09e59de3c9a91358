/*
 * Lets the user edit a nickname passed in the "name" extra and returns the new text to the caller
 * as result code 2 with the same "name" extra. The title bar's right-hand button, made visible
 * here, is the save action.
 */
package com.io.sylincom.bgsp.app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.io.sylincom.bgsp.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 修改昵称
 */
@ContentView(R.layout.activity_rename)
public class RenameUI  extends BaseUI {
    @ViewInject(R.id.rename)
    private EditText rename;

    @Override
    protected void prepareData() {

    }

    @Override
    protected void PersonalInformation() {

    }

    @Override
    protected void menu() {

    }


    @Override
    protected void back() {
        finish();
    }

    @Override
    public void onLoadOver() {

    }



    @Override
    protected void setControlBasis() {
        setTitleleft("修改昵称");
        leftsetImageback();

        String name = getIntent().getStringExtra("name");
        rename.setText(name);
        // Puts the caret after the loaded text so typing appends to it.
        rename.setSelection(rename.getText().length());

        TextView click = (TextView) findViewById(R.id.title_btn_rl_btn);
        click.setVisibility(View.VISIBLE);
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = rename.getText().toString();
                // The name is not trimmed, so a name made only of spaces is accepted and returned.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(RenameUI.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("name", name);
                // Callers must match result code 2. Back finishes without setting a result, so the
                // caller sees a cancel.
                setResult(2, intent);
                finish();
            }
        });
    }

}
