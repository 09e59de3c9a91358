/*
 * Presenter that fetches paged message records and sends read and delete updates through
 * NetworkUtils, turning each JSON reply into calls on the MessageUIPface held in face. Each
 * request method passes an HttpBack to NetworkUtils. Its onSuccess parses the body, reads the
 * string field code and routes the result, while onFailure reports through getDatas. The two list
 * requests and the two batch calls show the PresenterBase progress dialog before sending and
 * dismiss it in both callbacks; the single-item calls show none. Code "0" means success and "401"
 * has its own branch; any other code delivers nothing to face.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.io.sylincom.bgsp.app.MyApplication;
import com.io.sylincom.bgsp.app.bean.MessageBean;
import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUIP extends PresenterBase {
    public MessageUIPface face;

    public MessageUIP(MessageUIPface face, Activity activity) {
        this.face = face;
        setActivity(activity);
    }

    /**
     * Requests page pager of the message history, 10 per page. On code "0" the body is parsed a
     * second time with Gson into MessageBean to get the list and the total page count. On "401" an
     * empty list goes to getMessage, the same callback a first page uses, along with the server
     * msg. A JSONException, such as a body without code, ends in getDatas, and the dialog is
     * dismissed after the try on every path that returns normally.
     */
    public void getHisGps(int pager) {
        showProgressDialog();
        NetworkUtils.getNetworkUtils().getQueyExpByImei(pager, 10, new HttpBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        MessageBean bean = new Gson().fromJson(s, MessageBean.class);
                        List<MessageBean.ListBean> list = bean.getList();
                        // The first page goes to getMessage, any other page to addMessage.
                        if (pager == 1) {
                            face.getMessage(code, jsonObject.getString("msg"), list);
                        } else {
                            face.addMessage(code, jsonObject.getString("msg"), list);
                        }
                        // Here the page total is reported after the list, whereas getHisNewGps
                        // reports it before.
                        face.setPagerTotal(bean.getTotalPage());
                    } else if (code.equals("401")) {
                        ArrayList<MessageBean.ListBean> list = new ArrayList<>();
                        face.getMessage(code, jsonObject.getString("msg"), list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    face.getDatas();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                face.getDatas();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Deletes one record by id and type without a dialog; the success reply is not passed to face,
     * so only a failure reaches the view, through getDatas.
     */
    public void delExpByTypeAndId(String id, String type) {
        NetworkUtils.getNetworkUtils().delExpByTypeAndId(id, type, new HttpBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                face.getDatas();
            }
        });
    }


    /**
     * Same flow as getHisGps against the newest-records query, also 10 per page, but setPagerTotal
     * runs before getMessage or addMessage, so the page count is known when the list arrives.
     */
    public void getHisNewGps(int pager) {
        showProgressDialog();
        NetworkUtils.getNetworkUtils().getQueryNewestExpByImei(pager, 10, new HttpBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        MessageBean bean = new Gson().fromJson(s, MessageBean.class);
                        List<MessageBean.ListBean> list = bean.getList();
                        face.setPagerTotal(bean.getTotalPage());
                        if (pager == 1) {
                            face.getMessage(code, jsonObject.getString("msg"), list);
                        } else {
                            face.addMessage(code, jsonObject.getString("msg"), list);
                        }

                    } else if (code.equals("401")) {
                        ArrayList<MessageBean.ListBean> list = new ArrayList<>();
                        face.getMessage(code, jsonObject.getString("msg"), list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    face.getDatas();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                face.getDatas();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Marks one record as read by id and type; like delExpByTypeAndId it shows no dialog and
     * reports only failure.
     */
    public void readHisNewGps(String id, String type) {
        NetworkUtils.getNetworkUtils().readHisNewGps(id, type, new HttpBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                face.getDatas();
            }
        });
    }

    /**
     * Sends a batch read update with expDtoList passed through as a string. On code "0" the raw
     * reply body, not a parsed object, goes to setReadListResult. On "401" the server msg is shown
     * as a short toast through the application instance. Any other code only closes the dialog.
     */
    public void readListHisNewGps(String expDtoList) {
        showProgressDialog();
        NetworkUtils.getNetworkUtils().readListHisNewGps(expDtoList, new HttpBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        face.setReadListResult(s);
                    } else if (code.equals("401")) {
                        Toast.makeText(MyApplication.sInstance, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    face.getDatas();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                face.getDatas();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Batch delete with the same reply handling as readListHisNewGps, including the shared
     * setReadListResult callback, so that callback alone does not show which batch call answered.
     */
    public void batchUpdateForDel(String expDtoList) {
        showProgressDialog();
        NetworkUtils.getNetworkUtils().batchUpdateForDel(expDtoList, new HttpBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        face.setReadListResult(s);
                    } else if (code.equals("401")) {
                        Toast.makeText(MyApplication.sInstance, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    face.getDatas();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                face.getDatas();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Callbacks the view implements: getMessage gets page 1 or a 401 with an empty list,
     * addMessage later pages, setPagerTotal the server totalPage, setReadListResult the raw body
     * of either batch call, and getDatas a transport failure or an unparseable reply.
     */
    public interface MessageUIPface {
        void getMessage(String code, String msg, List<MessageBean.ListBean> list);

        void getDatas();

        void setReadListResult(String result);

        void addMessage(String code, String msg, List<MessageBean.ListBean> list);

        void setPagerTotal(int pageTotal);
    }

}
