/*
 * Drop-down PopupWindow that lists at most three history phone numbers from DyMobApi in a ListView
 * backed by PhoneListAdapter. The adapter's selections are forwarded to whatever listener
 * setSelectListener stored, so the listener can be installed after construction; while none is
 * set, selections are ignored. The list is read once, in the constructor, so numbers added later
 * do not appear in an existing popup.
 */
package com.melvilia.gamesdk.pro.login2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvilia.gamesdk.core.utils.DensityUtils;
import com.melvilia.gamesdk.core.utils.ResourceUtils;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.ArrayList;
import java.util.List;

public class PhoneHistoryPopup extends PopupWindow {
    private ListView listView;
    private PhoneListAdapter adapter;
    private List<String> phoneList = new ArrayList<>();
    private PhoneListAdapter.OnPhoneSelectListener selectListener;

    public PhoneHistoryPopup(Context context) {

        List<String> list = new ArrayList<>();
        // Copies the history into a local list first, so the subList below is a view of this copy
        // and not of DyMobApi's list.
        list.addAll(DyMobApi.getHistoryPhoneList(context));
        // Keeps only the first three: five stored numbers give three rows, two give two.
        if (list.size() > 3) {
            phoneList.addAll(list.subList(0, 3));
        } else {
            phoneList.addAll(list);
        }
        View popView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "dy_login_mob_pop"), null);
        adapter = new PhoneListAdapter(context, phoneList);
        listView = popView.findViewById(ResourceUtils.getId(context, "list_view"));
        listView.setAdapter(adapter);
        // Width is fixed at 200dp converted to pixels, and height wraps the list rows.
        setWidth(DensityUtils.dp2px(200.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置显示的View
        setContentView(popView);
        adapter.setOnPhoneSelectListener(new PhoneListAdapter.OnPhoneSelectListener() {
            @Override
            public void onPhoneSelected(int position, String phone) {
                if(selectListener != null) {
                    selectListener.onPhoneSelected(position, phone);
                }
            }
        });
    }

    public PhoneListAdapter.OnPhoneSelectListener getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(PhoneListAdapter.OnPhoneSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
