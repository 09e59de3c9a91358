package com.io.sylincom.bgsp.app.bean;

/**
 * Reply of tologin. The screens read the same keys straight from the JSON.
 */
public class LoginBean {
}
