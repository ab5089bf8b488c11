/*
 * Maps one name/value line of a room to the roomItem table. roomId, set by RoomDao.save, ties it
 * to its room, while xUtils generates id. HouseDao.delete removes the items by roomId.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "roomItem")
public class RoomItem implements Serializable {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "roomId")
    private String roomId;
    @Column(name = "itemName")
    private String itemName;
    @Column(name = "itemValue")
    private String itemValue;

    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public String getItemValue() { return itemValue; }
    public void setItemValue(String itemValue) { this.itemValue = itemValue; }
}
