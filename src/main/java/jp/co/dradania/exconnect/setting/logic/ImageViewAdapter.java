package jp.co.dradania.exconnect.setting.logic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Adapter for the stamp template grid: one image per file. The list is kept, not copied, so the
 * caller refills it and calls notifyDataSetChanged.
 */
public class ImageViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<File> mFiles;

    public ImageViewAdapter(Context context, List<File> files) {
        this.mContext = context;
        this.mFiles = files;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The cell keeps the template's aspect ratio at the column width.
            imageView.setAdjustViewBounds(true);
        }
        Glide.with(mContext).load(mFiles.get(position)).into(imageView);
        return imageView;
    }
}
