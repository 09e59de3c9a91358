/*
 * Fetches the option lists for the vehicle binding form and reports them to the screen through
 * VehicleBindUIPface.setData. A progress dialog is shown before the request and dismissed after
 * success handling or on failure. With code "0", four string arrays are copied via getLIst and the
 * brand array of objects is reduced to its "brand" values. Any other code sends five empty lists
 * with an empty code, which the screen ignores.
 */
package com.io.sylincom.bgsp.app.ui;

import android.app.Activity;

import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.io.sylincom.bgsp.app.utils.PresenterBase;
import com.lidroid.mutils.network.HttpBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleBindUIP extends PresenterBase {

    /**
     * Callback target for the parsed lists, set once in the constructor.
     */
    public VehicleBindUIPface face;

    public VehicleBindUIP(VehicleBindUIPface face,Activity activity) {
        this.face = face;
        setActivity(activity);
    }


    /**
     * 获取车辆电压列表，品牌列表，车型列表，电池列表，颜色列表
     */
    public void getAllManufacturerAndModelAndVoltage() {
        showProgressDialog();
        NetworkUtils.getNetworkUtils().getAllManufacturerAndModelAndVoltage(new HttpBack<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject json = new JSONObject(data);
                    List<String> voltageList = new ArrayList<>();//电压列表
                    List<String> modelList = new ArrayList<>();//车型列表
                    List<String> batterTypeList = new ArrayList<>();//电池列表
                    List<String> alllManufacturerList = new ArrayList<>();//品牌列表
                    List<String> colorList = new ArrayList<>();//颜色列表
                    String code = "";
                    String msg = "";
                    // code and msg are filled only on success, so a reply with code "1" reaches
                    // setData as code "" with five empty lists.
                    if (json.getString("code").equals("0")) {//成功
                        code = json.getString("code");
                        msg = json.getString("msg");
                        voltageList = getLIst(json.getJSONArray("voltageList"));
                        modelList = getLIst(json.getJSONArray("modelList"));
                        batterTypeList = getLIst(json.getJSONArray("batterTypeList"));
                        colorList = getLIst(json.getJSONArray("colorList"));
                        JSONArray jsonArray = json.getJSONArray("alllManufacturerList");
                        for (int i = 0; i < jsonArray.length(); i++) {//品牌的特殊解析，因为品牌列表是一个对象数组
                            JSONObject object = jsonArray.getJSONObject(i);
                            String s = object.getString("brand");
                            alllManufacturerList.add(s);
                        }
                    }
                    face.setData(code,msg,voltageList,modelList,batterTypeList,alllManufacturerList,colorList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the dialog closes even when a missing key threw and
                // setData was never called.
                dismissProgressDialog();
            }
            @Override
            public void onFailure(String errno, String strMsg) {
                super.onFailure(errno, strMsg);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Copies each element as a string; an element that throws is logged and skipped, so the result
     * can be shorter than the array, and an empty array gives an empty list.
     */
    private List<String> getLIst(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    public interface VehicleBindUIPface{
        void setData(String code, String msg, List<String> voltageList, List<String> modelList, List<String> batterTypeList, List<String> alllManufacturerList, List<String> colorList);
    }
}
