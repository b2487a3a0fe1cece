/*
 * Binds in-progress downloads to list rows showing the file name, speed, percentage, downloaded
 * and total size, a running or paused icon and a progress bar. Rows are recycled through a holder
 * kept as the view's tag. The holder also keeps the progress bar's original drawable, so a row
 * switched to the error drawable can be put back when it later shows a download without an error.
 * Rows are drawn from the caller's list as it stands at each call.
 */
package com.zendedor.teradownloader.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendedor.teradownloader.Models.downloading;
import com.zendedor.teradownloader.R;

import java.util.ArrayList;

public class DownloadingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<downloading> downloadings;

    public DownloadingAdapter(Context c, ArrayList<downloading> downloadings) {
        context = c;
        this.downloadings = downloadings;
    }

    @Override
    public int getCount() {
        return downloadings.size();
    }

    @Override
    public downloading getItem(int position) {
        return downloadings.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so ids follow the row slots, not the downloads.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.downloading_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.fileNameTV = view.findViewById(R.id.fileNameText);
            viewHolder.imageState = view.findViewById(R.id.imageState);
            viewHolder.percentageTV = view.findViewById(R.id.percentageText);
            viewHolder.progressBar = view.findViewById(R.id.progressBar);
            // Captured once at inflation, before any error drawable can be set, so it is always
            // the layout's own bar drawable.
            viewHolder.progressDrawable = viewHolder.progressBar.getProgressDrawable();
            viewHolder.downloadSizeTV = view.findViewById(R.id.downloadSizeTV);
            viewHolder.speedTV = view.findViewById(R.id.speedText);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.speedTV.setText(downloadings.get(position).downloadSpeed);
        viewHolder.progressBar.setProgress(downloadings.get(position).percentage);
        // The same percentage value drives the bar and the label; for example, 42 sets the bar to
        // 42 and shows "42%".
        viewHolder.percentageTV.setText(downloadings.get(position).percentage + "%");
        viewHolder.imageState.setImageResource(getImageResource(downloadings.get(position).isRunning));
        viewHolder.fileNameTV.setText(downloadings.get(position).fileName);
        // The two sizes are joined by a slash, so a download of 3 out of 10 shows "3/10" in
        // whatever units the fields hold.
        viewHolder.downloadSizeTV.setText(downloadings.get(position).downloadedSize + "/" + downloadings.get(position).size);

        if (downloadings.get(position).isError) {
            // Context.getDrawable is only available from API 21 (Lollipop), so older devices load
            // the error drawable through Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progress_error));
            } else {
                viewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_error));
            }
        } else {
            // A reused row may have shown an error, so it gets back the bar it was inflated with.
            viewHolder.progressBar.setProgressDrawable(viewHolder.progressDrawable);
        }

        return view;
    }

    /**
     * A running download gets the downloading icon; anything else, including a stopped or failed
     * one, gets the paused icon.
     */
    private int getImageResource(boolean isRunning) {
        return (isRunning) ? R.drawable.ic_downloading : R.drawable.ic_paused;
    }

    private class ViewHolder {
        public TextView fileNameTV;
        public ImageView imageState;
        public TextView percentageTV;
        public ProgressBar progressBar;
        public Drawable progressDrawable;
        public TextView downloadSizeTV;
        public TextView speedTV;
    }
}
