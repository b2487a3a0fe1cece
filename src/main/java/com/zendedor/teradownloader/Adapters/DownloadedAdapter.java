/*
 * Binds a list of finished-download records to list rows, one row per record, each showing name,
 * speed, size and duration. A row is inflated once and then reused, and it carries a holder of its
 * four text views as its tag so that rebinding skips the view lookups. The adapter keeps a
 * reference to the caller's list, not a copy, so it reads whatever that list holds at draw time.
 */
package com.zendedor.teradownloader.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendedor.teradownloader.Models.downloaded;
import com.zendedor.teradownloader.R;

import java.util.ArrayList;

public class DownloadedAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<downloaded> items;

    public DownloadedAdapter(Context context, ArrayList<downloaded> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the record's own id field rather than its position, so an id stays
        // with its record if the list is reordered.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available, so one is built and tagged; otherwise
        // the holder stored as the tag on an earlier call is reused.
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.downloaded_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.fileNameTV = view.findViewById(R.id.fileNameTV);
            viewHolder.speedTV = view.findViewById(R.id.speedTV);
            viewHolder.sizeTV = view.findViewById(R.id.sizeTV);
            viewHolder.durationTV = view.findViewById(R.id.durationTV);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // All four fields are set on every call, because a reused row still shows the previous
        // record's text.
        viewHolder.fileNameTV.setText(items.get(position).fileName);
        viewHolder.speedTV.setText(items.get(position).fileSpeed);
        viewHolder.sizeTV.setText(items.get(position).fileSize);
        viewHolder.durationTV.setText(items.get(position).duration);

        return view;
    }

    private class ViewHolder {
        public TextView fileNameTV;
        public TextView speedTV;
        public TextView sizeTV;
        public TextView durationTV;
    }
}
