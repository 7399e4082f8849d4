/*
 * Keeps the live room's user list for an AdapterView: addInfo inserts or replaces by id, leaveInfo
 * removes by id and clear empties the list. Each change calls notifyDataSetChanged so the view
 * redraws. Rows are plain TextViews showing the user's name.
 */
package com.quavedor.microlesson.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gensee.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The users in the live room, one row each, kept in join order. A user is known by its id, so an
 * update of a user already listed replaces that row.
 */
public class UserListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserInfo> users = new ArrayList<>();

    public UserListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Linear search by getId(); returns -1 when no listed user has that id.
     */
    private int indexOf(UserInfo info) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getId() == info.getId()) {
                return i;
            }
        }
        return -1;
    }

    public void addInfo(UserInfo info) {
        int index = indexOf(info);
        // A new id is appended at the end; a known id keeps its position and swaps in the newer
        // object.
        if (index < 0) {
            users.add(info);
        } else {
            users.set(index, info);
        }
        notifyDataSetChanged();
    }

    public void leaveInfo(UserInfo info) {
        int index = indexOf(info);
        // Removing a user who is not in the list does nothing and skips the redraw.
        if (index >= 0) {
            users.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView row, or makes a new one otherwise.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItem(position).getName());
        return view;
    }
}
