/*
 * Maps a rentable room to the room table and also serves as a row type in the chad adapter
 * library's multi-type lists. The id is a string the caller sets, and houseId ties the room to its
 * house. pics and itemList are not columns: RoomDao.getById fills them from the picture and
 * roomItem tables, and RoomDao.save writes them out with this room's id.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "room")
public class Room implements Serializable, MultiItemEntity {
    /**
     * Caller-assigned like the house id; RoomDao.save copies it into every item and picture, so it
     * must be set before saving.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    /**
     * RoomDao.save overwrites this with the house id it is given, so a value set earlier does not
     * survive saving.
     */
    @Column(name = "houseId")
    private String houseId;
    /** Not stored: filled from the room's house when read. */
    private String houseName;
    @Column(name = "roomName")
    private String roomName;
    @Column(name = "buildingNo")
    private String buildingNo;
    @Column(name = "floor")
    private int floor;
    /**
     * totalFloor and elevator are held per room, separately from the same fields on House.
     */
    @Column(name = "totalFloor")
    private int totalFloor;
    @Column(name = "elevator")
    private int elevator;
    @Column(name = "bedroom")
    private int bedroom;
    @Column(name = "livingroom")
    private int livingroom;
    @Column(name = "toilets")
    private int toilets;
    /**
     * Area and rent are doubles stored as given, with no unit or rounding applied here.
     */
    @Column(name = "area")
    private double area;
    @Column(name = "rent")
    private double rent;
    @Column(name = "depositNum")
    private int depositNum;
    @Column(name = "rentNum")
    private int rentNum;
    /**
     * The sort key of RoomDao.getRoomsByHid; it has only a setter because it is read only through
     * the database order.
     */
    @Column(name = "orderNum")
    private int orderNum;
    /**
     * Null means RoomDao.save writes no pictures; RoomDao.getById replaces it with the stored
     * list.
     */
    public List<Picture> pics;
    /**
     * Null means RoomDao.save writes no items; RoomDao.getById replaces it with the stored list.
     */
    public List<RoomItem> itemList;

    /** A room row (1) under its house group. */
    @Override
    public int getItemType() { return 1; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getHouseId() { return houseId; }
    public void setHouseId(String houseId) { this.houseId = houseId; }
    public String getHouseName() { return houseName; }
    public void setHouseName(String houseName) { this.houseName = houseName; }
    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }
    public String getBuildingNo() { return buildingNo; }
    public void setBuildingNo(String buildingNo) { this.buildingNo = buildingNo; }
    public int getFloor() { return floor; }
    public void setFloor(int floor) { this.floor = floor; }
    public int getTotalFloor() { return totalFloor; }
    public void setTotalFloor(int totalFloor) { this.totalFloor = totalFloor; }
    public int getElevator() { return elevator; }
    public void setElevator(int elevator) { this.elevator = elevator; }
    public int getBedroom() { return bedroom; }
    public void setBedroom(int bedroom) { this.bedroom = bedroom; }
    public int getLivingroom() { return livingroom; }
    public void setLivingroom(int livingroom) { this.livingroom = livingroom; }
    public int getToilets() { return toilets; }
    public void setToilets(int toilets) { this.toilets = toilets; }
    public double getArea() { return area; }
    public void setArea(double area) { this.area = area; }
    public double getRent() { return rent; }
    public void setRent(double rent) { this.rent = rent; }
    public int getDepositNum() { return depositNum; }
    public void setDepositNum(int depositNum) { this.depositNum = depositNum; }
    public int getRentNum() { return rentNum; }
    public void setRentNum(int rentNum) { this.rentNum = rentNum; }
    public void setOrderNum(int orderNum) { this.orderNum = orderNum; }
}
