package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import brivario.project.rentalhouse.app.adapter.ChangeHouseAdapter;

/** A house heading in a room list, holding its rooms as sub-items. */
public class GroupInfo extends AbstractExpandableItem<Room> implements MultiItemEntity {
    public final String name, desc;

    public GroupInfo(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    @Override
    public int getItemType() {
        return ChangeHouseAdapter.TYPE_GROUP;
    }
}
