/*
 * Adapter for the drop-down of remembered accounts. It shows each username, colors the current one
 * with the theme color, and forwards row taps and delete taps to an optional ItemListener. It also
 * sets a ListView's height to fit every row, so the list shows without scrolling.
 */
package com.melvilia.gamesdk.pro.login;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.utils.ResourceUtils;
import com.melvilia.gamesdk.pro.bean.AccountRecord;

import java.util.List;

/**
 * 记住的账号下拉列表，当前账号以主题蓝标出
 */
public class AccountAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<AccountRecord> accounts;
    /**
     * -1, or any index outside the list, means no row is highlighted.
     */
    private int currentPosition;
    /**
     * Optional listener; while it is null, taps and delete taps are ignored.
     */
    private ItemListener itemListener;

    public interface ItemListener {
        void onItemClick(int position, AccountRecord account);

        void onItemDelete(int position, AccountRecord account);
    }

    /**
     * currentPosition：标为当前账号的行
     */
    public AccountAdapter(Activity activity, List<AccountRecord> accounts, int currentPosition) {
        this.activity = activity;
        this.accounts = accounts;
        this.currentPosition = currentPosition;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * The loop does not stop at a match, so if a username appears twice, the last occurrence is
     * highlighted. An unknown username clears the highlight.
     */
    public void setCurrentAccount(String username) {
        currentPosition = -1;
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getUsername().equals(username)) {
                currentPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 列表高度设为所有行的高度之和
     */
    public void updateListView(ListView listView) {
        // Adds each row's measured height plus one divider height. Example: 3 rows of 40px with a
        // 1px divider gives 123. It needs the ListView to already have layout params.
        int height = 0;
        for (int i = 0; i < getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each measurement instead of
            // reusing visible ones.
            View item = getView(i, null, listView);
            // UNSPECIFIED lets each row report its natural height, without the ListView's width or
            // height limits.
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight() + listView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public AccountRecord getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the ListView has no recycled view to offer; recycled rows are
            // rebound below.
            convertView = View.inflate(activity, ResourceUtils.getLayoutId(activity, "dy_login_account_item"), null);
        }
        final AccountRecord account = accounts.get(position);
        TextView usernameTv = convertView.findViewById(ResourceUtils.getId(activity, "username_tv"));
        usernameTv.setText(account.getUsername());
        // The highlight color comes from the host's "dy_theme_blue" color resource; other rows use
        // a fixed dark gray.
        usernameTv.setTextColor(position == currentPosition ? activity.getResources().getColor(
                ResourceUtils.getColorId(activity, "dy_theme_blue")) : Color.parseColor("#333333"));
        // Listeners are set again on every bind so a recycled view reports this row's position and
        // account, not the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position, account);
                }
            }
        });
        convertView.findViewById(ResourceUtils.getId(activity, "delete_iv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemDelete(position, account);
                }
            }
        });
        return convertView;
    }
}
