/*
 * Turns facility entities into checkbox chips and reads the checked ones back, reads key/value
 * rows into RoomItem objects, and shows a picture count next to the first picture. Each chip
 * carries its Facilities in its tag and writes its checked state into it. getFacilities can
 * therefore rebuild the list from the layout alone, and it expects every child of that layout to
 * be such a chip.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RoomItem;

/** Builds and reads the facility chips, the room's item rows and its picture summary. */
public class RoomUtils {
    /** A checkable chip bound to the item: checking it checks the item. */
    public static View createSingleItem(Context context, Facilities item, String name, boolean enabled) {
        CheckBox chip = new CheckBox(context);
        chip.setText(name);
        chip.setChecked(item.isChecked());
        chip.setEnabled(enabled);
        // The tag is what getFacilities returns, so the same Facilities instances come back,
        // already holding their checked state.
        chip.setTag(item);
        chip.setOnCheckedChangeListener((v, checked) -> item.setChecked(checked));
        return chip;
    }

    public static List<Facilities> getFacilities(FlexboxLayout layout) {
        List<Facilities> list = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckBox chip = (CheckBox) layout.getChildAt(i);
            // Only checked chips are collected, in the order they sit in the layout.
            if (chip.isChecked()) list.add((Facilities) chip.getTag());
        }
        return list;
    }

    public static List<RoomItem> getEquipments(LinearLayoutCompat layout) {
        List<RoomItem> list = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            RoomItem item = new RoomItem();
            // Each child row must contain tv_item_key and tv_item_value; the texts are copied as
            // shown, so a blank row becomes an item with empty strings.
            item.setItemName(((TextView) row.findViewById(R.id.tv_item_key)).getText().toString());
            item.setItemValue(((TextView) row.findViewById(R.id.tv_item_value)).getText().toString());
            list.add(item);
        }
        return list;
    }

    public static void createImages(ImageView image, TextView count, List<Picture> pictures) {
        // With no pictures the image is cleared; otherwise the first picture's path is parsed as a
        // URI, so 3 pictures show the first one and the text "3张".
        image.setImageURI(pictures.isEmpty() ? null : Uri.parse(pictures.get(0).path));
        count.setText(pictures.size() + "张");
    }
}
