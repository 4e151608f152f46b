package com.drataro.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.db.PMSDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread-message count on the views the app binds; refreshed on each requery broadcast.
 */
public class Badge extends BroadcastReceiver implements IPMSConsts {
    private static Badge sInstance;
    private static final List<TextView> sViews = new ArrayList<>();

    public static Badge getInstance(Context context) {
        // Created lazily without a lock; the context is not kept.
        if (sInstance == null) {
            sInstance = new Badge();
        }
        return sInstance;
    }

    public void addBadge(Context context, int viewId) {
        // The context must be an Activity. A missing view id gives null, which fails in addBadge.
        addBadge((TextView) ((Activity) context).findViewById(viewId));
    }

    public void addBadge(TextView textView) {
        synchronized (sViews) {
            // The same view can be added twice. Views stay referenced until unregisterReceiver
            // clears them.
            sViews.add(textView);
        }
        // Shows the current count at once instead of waiting for a broadcast.
        refresh(textView.getContext());
    }

    public void unregisterReceiver() {
        synchronized (sViews) {
            // Afterwards, refreshes update no views.
            sViews.clear();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RECEIVER_REQUERY.equals(intent.getAction())) {
            refresh(context);
        }
    }

    private static void refresh(Context context) {
        // The database is read before the lock is taken, so the lock only guards the list.
        int count = PMSDB.getInstance(context).selectNewMsgCnt();
        synchronized (sViews) {
            for (TextView view : sViews) {
                // setText needs the main thread; onReceive runs there by default.
                view.setText(String.valueOf(count));
                // A count of 0 hides the badge.
                view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
