package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/** A facility picked for a room; it becomes a RoomItem row on the room screen. */
public class RoomPublicItem implements Serializable {
    private String itemName;

    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
}
