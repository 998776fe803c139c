/*
 * Backs a list view with the caller's list of saved account credentials, showing each account name
 * next to a delete icon. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 * A delete click tells the listener the row position, removes that entry from the shared list and
 * refreshes the view. It also calls empty() once the list has no entries left. The list reference
 * is stored as given, so removals also change the caller's list.
 */
package com.lanrato.riversdk.gm99.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.AccountCredentials;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;

/**
 * 账号列表适配器
 */
public class AccountListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The same list object the caller passed in; the delete handler removes from it directly.
     */
    private ArrayList<AccountCredentials> mAccounts;
    private AccountDeleteListener mListener;

    public AccountListAdapter(Context context, ArrayList<AccountCredentials> data, AccountDeleteListener listener) {
        mContext = context;
        mAccounts = data;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable: after a delete, every later row
        // moves down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its views looked up only when no recycled row is offered; later
        // binds read the cached holder from the tag.
        if (convertView == null) {
            // The layout and the view ids are resolved by name at runtime through ResourceUtils.
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "a1_sdk_item_account_list"), null);
            holder = new ViewHolder();
            holder.accountText = (TextView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "tvAccount"));
            holder.deleteButton = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "ivDelete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AccountCredentials credential = mAccounts.get(position);
        String accountName = credential.getAccountName();
        holder.accountText.setText(accountName);
        // A new listener is set on every bind, and it captures the position of this particular
        // bind.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                if (mListener != null) {
                    // The listener is called before removal, so at that moment the entry is still
                    // at that position in the list.
                    mListener.delete(position);
                }
                mAccounts.remove(position);
                notifyDataSetChanged();
                // empty() fires only after the refresh, and only when the listener is set.
                if (mAccounts.isEmpty() && mListener != null) {
                    mListener.empty();
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView accountText;
        ImageView deleteButton;
    }

    public interface AccountDeleteListener {
        public void delete(int position);

        public void empty();
    }
}
