/*
 * Carries one page of alarms: the total page count, used for paging, and that page's rows. Each
 * row holds an id, type, text, place, time and read flag.
 */
package com.io.sylincom.bgsp.app.bean;

import java.util.List;

/**
 * Reply of getQueyExpByImei / getqueryNewestExpByImei: one page of the bike's alarms.
 */
public class MessageBean {
    private int totalPage;
    private List<ListBean> list;

    public int getTotalPage() {
        return totalPage;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A row is identified by id and type together; the message list keys its ticked and opened
     * rows on both.
     */
    public static class ListBean {
        private String id;
        private String type;
        private String content;
        private String address;
        /** yyyy-MM-dd HH:mm:ss */
        private String createTime;
        /** "0" unread, "1" read */
        private String isRead;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getAddress() {
            return address;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getIsRead() {
            return isRead;
        }
    }
}
