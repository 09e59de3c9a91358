package com.io.sylincom.bgsp.app.bean;

import java.io.Serializable;

/**
 * Reply of getPersonalSettings; travels to SettingUI as an Intent extra.
 */
public class PersonalSettingsBean implements Serializable {
    private String nickname;
    private String gender;
    /** Base64 image */
    private String headPortrait;

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }
}
