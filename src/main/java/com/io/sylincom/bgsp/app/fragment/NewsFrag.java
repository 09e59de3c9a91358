/*
 * Drives one alarm list. The subclass's load(page) asks MessageUIP for a page, and the presenter
 * answers through getMessage (replace the rows), addMessage (append), setPagerTotal, or getDatas
 * on failure. Row state lives in three collections: rows, plus ticked and opened, both keyed by
 * id_type. opened lets a tapped row show as read before the server list is reloaded. View fields
 * are nulled in onDestroyView, and the callbacks check refreshLayout first, so late replies do
 * nothing. A 401 in getMessage calls LogInP.loginOut, whose logOut callback ends the session.
 */
package com.io.sylincom.bgsp.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.R;
import com.io.sylincom.bgsp.app.bean.LoginBean;
import com.io.sylincom.bgsp.app.bean.MessageBean;
import com.io.sylincom.bgsp.app.ui.LogInP;
import com.io.sylincom.bgsp.app.ui.LoginUI2;
import com.io.sylincom.bgsp.app.ui.MessageContentUI;
import com.io.sylincom.bgsp.app.ui.MessageUI2;
import com.io.sylincom.bgsp.app.ui.MessageUIP;
import com.io.sylincom.bgsp.app.utils.MatidalUIManager;
import com.io.sylincom.bgsp.app.utils.SideListView;
import com.io.sylincom.bgsp.app.utils.SpUtil;
import com.io.sylincom.bgsp.app.views.RefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the message centre: alarms paged through a RefreshLayout, a swiped row deletes one,
 * a tapped row is marked read and opened, and edit mode (message 0 of {@link #handler}, left on
 * message 1 or when the page is left) ticks rows to mark read or delete together. The subclasses
 * choose the query and publish {@link #handler} as their static mHandler.
 */
public abstract class NewsFrag extends Fragment implements MessageUIP.MessageUIPface,
        RefreshLayout.OnLoadListener, LogInP.LogInPPface {

    /**
     * Bound to the main looper, so MessageUI2 can post to it from any thread. Code 0 flips edit
     * mode, code 1 forces it off, and other codes are ignored.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setEditMode(!editMode);
            } else if (msg.what == 1) {
                setEditMode(false);
            }
        }
    };
    protected MessageUIP messageUIP;
    private LogInP logInP;
    private RefreshLayout refreshLayout;
    private SideListView listView;
    private View editBar;
    /**
     * Mirrors what the adapter shows; list view positions index into it once header rows are
     * subtracted.
     */
    private final List<MessageBean.ListBean> rows = new ArrayList<>();
    /** Keys (id and type) of the ticked rows. */
    private final Set<String> ticked = new HashSet<>();
    /** Keys of the rows opened since the last load. */
    private final Set<String> opened = new HashSet<>();
    private final NewsAdapter adapter = new NewsAdapter();
    private boolean editMode;

    /** Asks the presenter for one page (1 = first). */
    protected abstract void load(int page);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the view exists, because onCreateView calls load(1), which needs
        // messageUIP.
        messageUIP = new MessageUIP(this, getActivity());
        logInP = new LogInP(this, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.rl_news);
        listView = (SideListView) view.findViewById(R.id.lv_news);
        editBar = view.findViewById(R.id.ll_news_edit);
        listView.setEmptyView(view.findViewById(R.id.tv_news_empty));
        listView.setAdapter(adapter);
        // SideListView expects every touch to start on one of its rows: touches below the last
        // row (or on a footer) are kept from it.
        listView.setOnTouchListener(new View.OnTouchListener() {
            private boolean blocked;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // pointToPosition returns -1 outside any row, which gives a negative index.
                    // For example, with no headers and 5 rows, a touch below the fifth row gives
                    // -1 and is blocked; an index at or past rows.size(), such as a footer, is
                    // blocked too.
                    int position = listView.pointToPosition((int) ev.getX(), (int) ev.getY()) - listView.getHeaderViewsCount();
                    blocked = position < 0 || position >= rows.size();
                }
                // The decision made on DOWN holds for the whole gesture, so the MOVE and UP events
                // of a blocked touch are consumed as well.
                return blocked;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position >= rows.size() || !listView.canClick()) {
                    return;
                }
                MessageBean.ListBean bean = rows.get(position);
                String key = key(bean);
                if (editMode) {
                    // remove returns false when the key was not ticked, so this single step
                    // toggles the tick.
                    if (!ticked.remove(key)) {
                        ticked.add(key);
                    }
                } else {
                    // Only an unread row sends a read request. Its key goes into opened, so the
                    // row is drawn as read at once without waiting for a reload, and a second tap
                    // does not send the request again.
                    if (isUnread(bean)) {
                        messageUIP.readHisNewGps(String.valueOf(bean.getId()), String.valueOf(bean.getType()));
                        opened.add(key);
                    }
                    Intent intent = new Intent(getActivity(), MessageContentUI.class);
                    // isEmpty covers both null and "", so when the row has no address the detail
                    // screen gets the content text instead.
                    intent.putExtra("address", TextUtils.isEmpty(bean.getAddress()) ? bean.getContent() : bean.getAddress());
                    startActivity(intent);
                }
                // Redraws the list so the toggled checkbox or cleared unread mark shows.
                adapter.notifyDataSetChanged();
            }
        });
        View.OnClickListener batch = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray array = new JSONArray();
                try {
                    // Builds a JSON array of {id, type} objects in list order. Ticked keys whose
                    // rows are no longer in rows are left out.
                    for (MessageBean.ListBean bean : rows) {
                        if (ticked.contains(key(bean))) {
                            array.put(new JSONObject().put("id", bean.getId()).put("type", bean.getType()));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both buttons share this listener. Nothing ticked shows a prompt; otherwise the
                // clicked view's id picks mark-read, and any other id means delete.
                if (array.length() == 0) {
                    Toast.makeText(getActivity(), "请选择消息", Toast.LENGTH_SHORT).show();
                } else if (v.getId() == R.id.tv_news_read) {
                    messageUIP.readListHisNewGps(array.toString());
                } else {
                    messageUIP.batchUpdateForDel(array.toString());
                }
            }
        };
        view.findViewById(R.id.tv_news_read).setOnClickListener(batch);
        view.findViewById(R.id.tv_news_del).setOnClickListener(batch);
        refreshLayout.setOnLoadListener(this);
        // Matches the bar to the current mode when the view is rebuilt while editMode is still
        // set.
        editBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Each new view starts again from page one.
        load(1);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page, for example by swiping to the other tab, drops edit mode and its
        // ticks.
        if (!isVisibleToUser) {
            setEditMode(false);
        }
    }

    private void setEditMode(boolean on) {
        // Setting the current mode again does nothing. Turning edit mode on needs a built view;
        // turning it off still resets the state without one.
        if (on == editMode || (on && listView == null)) {
            return;
        }
        editMode = on;
        // Ticks are cleared on every mode change, in either direction.
        ticked.clear();
        if (editBar != null) {
            editBar.setVisibility(on ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
        // The title button belongs to the host MessageUI2 and is reached through its static field,
        // so both pages write its label.
        if (MessageUI2.title_btn_rl_btn != null) {
            MessageUI2.title_btn_rl_btn.setText(on ? "完成" : "编辑");
        }
    }

    /**
     * For example, id 17 and type 2 give "17_2". A null id or type appears as "null" in the key.
     */
    private static String key(MessageBean.ListBean bean) {
        return bean.getId() + "_" + bean.getType();
    }

    private boolean isUnread(MessageBean.ListBean bean) {
        // A row counts as unread when the server flag is "0" and it has not been opened since the
        // last full load.
        return "0".equals(bean.getIsRead()) && !opened.contains(key(bean));
    }

    private void loaded() {
        refreshLayout.reset();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getMessage(String code, String msg, List<MessageBean.ListBean> list) {
        if (refreshLayout == null) {
            return;
        }
        // A full reload replaces the rows and forgets ticks and opened keys, since the server's
        // read flags now cover the opened rows.
        rows.clear();
        ticked.clear();
        opened.clear();
        if (list != null) {
            rows.addAll(list);
        }
        loaded();
        // The rows are updated before this check; a 401 code shows the server message and starts
        // logout with the stored phone and the current token.
        if ("401".equals(code)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            logInP.loginOut(SpUtil.getInstance().getStringValue("phone"), AppConfig.getInstance().getmToken());
        }
    }

    @Override
    public void addMessage(String code, String msg, List<MessageBean.ListBean> list) {
        if (refreshLayout == null) {
            return;
        }
        // Later pages only append, so ticks and opened keys carry over.
        if (list != null) {
            rows.addAll(list);
        }
        loaded();
    }

    @Override
    public void setPagerTotal(int pageTotal) {
        if (refreshLayout != null) {
            refreshLayout.setPageTotal(pageTotal);
        }
    }

    @Override
    public void setReadListResult(String result) {
        // After a batch read or delete, edit mode ends and the list reloads from page one, so the
        // server's flags replace local state.
        setEditMode(false);
        if (refreshLayout != null) {
            refreshLayout.setPage(1);
            load(1);
        }
    }

    @Override
    public void getDatas() {
        if (refreshLayout == null) {
            return;
        }
        // Lets the RefreshLayout leave its loading state on a network failure before the error
        // toast.
        refreshLayout.failed();
        Toast.makeText(getActivity(), R.string.wlan_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoad(int next) {
        load(next);
    }

    @Override
    public void onfresh() {
        load(1);
    }

    @Override
    public void logIn(LoginBean loginBean) {
    }

    /** Stops push, forgets the session and opens login; MessageUI2 is not on the activity stack, so it is finished here. */
    @Override
    public void logOut() {
        // The callback may arrive after the host is gone or closing; then nothing is done.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Push stops and the stored session is cleared before the screens are popped and login
        // opens with NOTICE "0".
        JPushInterface.stopPush(getActivity());
        AppConfig.getInstance().clearLoginInfo();
        MatidalUIManager.getInstance().popAllActivity();
        Intent intent = new Intent(getActivity(), LoginUI2.class);
        intent.putExtra("NOTICE", "0");
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so presenter callbacks that arrive after the view is destroyed return early
        // instead of touching dead views.
        refreshLayout = null;
        listView = null;
        editBar = null;
    }

    private class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Reuses a recycled row view when one is given; every field is set below, so nothing
            // carries over from the row it showed before.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            }
            final MessageBean.ListBean bean = rows.get(position);
            boolean unread = isUnread(bean);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_news);
            cb.setVisibility(editMode ? View.VISIBLE : View.GONE);
            cb.setChecked(ticked.contains(key(bean)));
            view.findViewById(R.id.v_news_unread).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
            TextView content = (TextView) view.findViewById(R.id.tv_news_content);
            content.setText(bean.getContent());
            // Unread rows get fake-bold text as well as the visible unread dot.
            content.getPaint().setFakeBoldText(unread);
            ((TextView) view.findViewById(R.id.tv_news_address)).setText(bean.getAddress());
            ((TextView) view.findViewById(R.id.tv_news_time)).setText(bean.getCreateTime());
            view.findViewById(R.id.tv_news_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!listView.canClick()) {
                        listView.turnToNormal();
                    }
                    // The row is removed locally at once; the delete request follows, and its
                    // reply is not waited for here.
                    rows.remove(bean);
                    ticked.remove(key(bean));
                    notifyDataSetChanged();
                    messageUIP.delExpByTypeAndId(String.valueOf(bean.getId()), String.valueOf(bean.getType()));
                }
            });
            return view;
        }
    }
}
