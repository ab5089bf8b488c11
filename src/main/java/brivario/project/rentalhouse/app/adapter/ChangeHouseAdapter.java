package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;

/** Houses (GroupInfo) with their rooms below; a house row opens or closes itself, a room row goes to the item click listener. */
public class ChangeHouseAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /** a Room's item type is 1 */
    public static final int TYPE_GROUP = 0, TYPE_ROOM = 1;
    /** the room chosen now ("-1" = none), marked in its row */
    private final String roomId;

    public ChangeHouseAdapter(Context context, List<MultiItemEntity> data, String roomId) {
        super(data);
        this.roomId = roomId;
        addItemType(TYPE_GROUP, R.layout.item_change_house_group);
        addItemType(TYPE_ROOM, R.layout.item_change_house_room);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof GroupInfo) {
            GroupInfo group = (GroupInfo) item;
            helper.setText(R.id.tv_house_name, group.name + group.desc);
            helper.setText(R.id.tv_arrow, group.getSubItems().size() + (group.isExpanded() ? "间 ▲" : "间 ▼"));
            helper.itemView.setOnClickListener(v -> {
                if (group.isExpanded()) collapse(helper.getBindingAdapterPosition());
                else expand(helper.getBindingAdapterPosition());
            });
        } else {
            Room room = (Room) item;
            helper.setText(R.id.tv_room_name, room.getRoomName());
            helper.setVisible(R.id.tv_current, roomId.equals(room.getId()));
        }
    }
}
