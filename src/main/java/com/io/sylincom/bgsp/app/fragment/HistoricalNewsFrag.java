package com.io.sylincom.bgsp.app.fragment;

import android.os.Bundle;
import android.os.Handler;

/**
 * All alarms of the bike.
 */
public class HistoricalNewsFrag extends NewsFrag {
    /** MessageUI2's line to this page: 0 toggles edit mode, 1 leaves it. */
    public static Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = handler;
    }

    @Override
    protected void load(int page) {
        messageUIP.getHisGps(page);
    }
}
