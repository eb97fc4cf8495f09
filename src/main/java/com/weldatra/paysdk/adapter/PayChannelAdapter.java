/*
 * Lists pay channels of type a, inflating the row layout item_mch_jft_pay_channel by name through
 * ResourceUtils and filling its junpay_type_name text with each channel's a() value.
 */
package com.weldatra.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldatra.paysdk.utils.ResourceUtils;

import java.util.List;

import sdk.pay.d.a;

/** JFT pay channel rows: name and the check mark ImageButton_junpay_type_Checked. */
public class PayChannelAdapter extends BaseAdapter {
    private final List<a> channels;
    private final Context context;

    public PayChannelAdapter(List<a> channels, Context context) {
        this.channels = channels;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The channel list must not be null when the adapter is used.
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip this step; only new rows resolve the layout id and inflate it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId(context, "item_mch_jft_pay_channel"), parent, false);
        }
        // The name view is looked up again on every call, whether or not the row was recycled.
        TextView name = (TextView) convertView.findViewById(ResourceUtils.getViewId(context, "junpay_type_name"));
        name.setText(channels.get(position).a());
        return convertView;
    }
}
