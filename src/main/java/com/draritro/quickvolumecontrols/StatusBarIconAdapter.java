/*
 * Supplies the cells of the status icon picker grid. Each cell's layout is inflated once and then
 * reused, and each cell shows the icon resource of the StatusIcon at its position. All icons are
 * tinted with colorPrimary through a single filter built in the constructor.
 */
package com.draritro.quickvolumecontrols;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class StatusBarIconAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<StatusIcon> items;
    private PorterDuffColorFilter colorFilter;
    public StatusBarIconAdapter(Context context, ArrayList<StatusIcon> items) {
        this.context = context;
        this.items = items;
        // One filter instance is shared by every drawable the adapter hands out.
        colorFilter = new PorterDuffColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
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
        // The id is the position itself, matching the index the picker stores when an item is
        // clicked.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view already holds the inflated layout, so only its image is replaced.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gridview_icon_item, null);
        }
        ImageView iconView = (ImageView) view.findViewById(R.id.icon_item);
        Drawable drawable = context.getResources().getDrawable(items.get(position).getIconRes());
        drawable.setColorFilter(colorFilter);
        iconView.setImageDrawable(drawable);
        return view;
    }
}
