/*
 * Feeds a list of phone numbers to a list view, one row per number, and shows each through
 * CommonUtils.formatPhone. Clicking a row reports its position and its full, unformatted number to
 * the listener set with setOnPhoneSelectListener; with no listener the click does nothing. The
 * list is kept by reference, not copied.
 */
package com.melvilia.gamesdk.pro.login2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.utils.ResourceUtils;

import java.util.List;

/**
 * 历史手机号下拉列表，号码中间四位隐藏
 */
public class PhoneListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> phones;
    private OnPhoneSelectListener onPhoneSelectListener;

    public interface OnPhoneSelectListener {
        void onPhoneSelected(int position, String phone);
    }

    public PhoneListAdapter(Context context, List<String> phones) {
        this.context = context;
        this.phones = phones;
    }

    public void setOnPhoneSelectListener(OnPhoneSelectListener listener) {
        this.onPhoneSelectListener = listener;
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public String getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given; text and click listener are set on
            // every call because a recycled row still carries another number.
            convertView = View.inflate(context, ResourceUtils.getLayoutId(context, "dy_login_mob_pop_item"), null);
        }
        final String phone = phones.get(position);
        ((TextView) convertView.findViewById(ResourceUtils.getId(context, "phone_tv")))
                .setText(CommonUtils.formatPhone(phone));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPhoneSelectListener != null) {
                    onPhoneSelectListener.onPhoneSelected(position, phone);
                }
            }
        });
        return convertView;
    }
}
