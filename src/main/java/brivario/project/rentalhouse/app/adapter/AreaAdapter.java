/*
 * Shows Area entities in a list or spinner: ArrayAdapter inflates the row layout, whose root must
 * be a TextView, and getView then replaces the row's text with the area's name.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.entity.Area;

/**
 * 地区列表适配器：每行（layoutId 的根为 TextView）显示地区名称
 */
public class AreaAdapter extends ArrayAdapter<Area> {

    public AreaAdapter(Context context, List<Area> areas, int layoutId) {
        super(context, layoutId, areas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter may reuse convertView, so the text is set again on every call rather than
        // only when the row is new.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getAreaName());
        return view;
    }
}
