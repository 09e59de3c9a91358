/*
 * Defines the three bottom tabs. Each tab holds a tag, a radio button id, an icon, a title, the
 * activity class it opens, and dimension resource ids for the icon's width and height. Every value
 * except the RadioButton is fixed at construction. The RadioButton is attached at runtime through
 * setRadioButton, and since each constant is a single shared instance, that button is seen by all
 * code that uses the constant.
 */
package com.io.sylincom.bgsp.app.ui;

import android.widget.RadioButton;

import com.io.sylincom.bgsp.app.R;

public enum EnumTAB {
    TAB1("tab1", R.id.rb_tab_1, R.drawable.tab_1, "车况信息", Main2Activity2.class,R.dimen.dp_20,R.dimen.dp_20),
    TAB2("tab2", R.id.rb_tab_2, R.drawable.tab_2, "高级功能", ControlUI.class,R.dimen.dp_18,R.dimen.dp_18),
    TAB3("tab3", R.id.rb_tab_3, R.drawable.tab_3, "位置信息", MapUI2.class,R.dimen.dp_18,R.dimen.dp_18);

    private String tag;
    private int id;
    private int drawable;
    private String title;
    /**
     * Null until setRadioButton is called; it is the only field that changes after construction.
     */
    private RadioButton radioButton;
    private Class<?> clazz;
    /**
     * width and height hold dimension resource ids such as R.dimen.dp_18, not pixels; they must be
     * resolved through Resources before use.
     */
    private int width;
    private int height;

    private EnumTAB(String tag, int id, int drawable, String title, Class<?> clazz,int width,int height) {
        this.tag = tag;
        this.id = id;
        this.drawable = drawable;
        this.title = title;
        this.clazz = clazz;
        this.width= width;
        this.height= height;
    }
    public int getId() {
        return id;
    }
    public int getDrawable() {
        return drawable;
    }

    public String getTag() {
        return tag;
    }
    public String getTitle() {
        return title;
    }
    public Class<?> getClazz() {
        return clazz;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }
    public RadioButton getRadioButton() {
        return radioButton;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
