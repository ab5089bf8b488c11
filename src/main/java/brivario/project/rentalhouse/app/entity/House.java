/*
 * Maps a house to the house table. Its id is a string the app sets itself (autoGen is false), so
 * it must be filled in before HouseDao.save; rooms, bank accounts and facilities refer to the
 * house through that id in their houseId column. Being Serializable, a whole house can be passed
 * between screens.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "house")
public class House implements Serializable {
    /**
     * With autoGen false, xUtils neither creates nor changes this key, and saveOrUpdate uses it to
     * choose between insert and update.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "houseName")
    private String houseName;
    @Column(name = "province")
    private String province;
    @Column(name = "city")
    private String city;
    @Column(name = "district")
    private String district;
    @Column(name = "address")
    private String address;
    /**
     * Latitude and longitude are 0.0 until set, since they are primitive doubles.
     */
    @Column(name = "latitude")
    private double latitude;
    @Column(name = "longitude")
    private double longitude;
    @Column(name = "region")
    private String region;
    @Column(name = "townShip")
    private String townShip;
    /**
     * houseType, manageType, elevator and totalFloor are plain ints stored as given; this class
     * attaches no meaning to their values.
     */
    @Column(name = "houseType")
    private int houseType;
    @Column(name = "manageType")
    private int manageType;
    @Column(name = "elevator")
    private int elevator;
    @Column(name = "totalFloor")
    private int totalFloor;
    @Column(name = "prefix")
    private String prefix;
    /**
     * HouseDao.getHouseList sorts by this column; it has only a setter because it is read only
     * through the database order.
     */
    @Column(name = "orderNum")
    private long orderNum;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getHouseName() { return houseName; }
    public void setHouseName(String houseName) { this.houseName = houseName; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getTownShip() { return townShip; }
    public void setTownShip(String townShip) { this.townShip = townShip; }
    public int getHouseType() { return houseType; }
    public void setHouseType(int houseType) { this.houseType = houseType; }
    public int getManageType() { return manageType; }
    public void setManageType(int manageType) { this.manageType = manageType; }
    public int getElevator() { return elevator; }
    public void setElevator(int elevator) { this.elevator = elevator; }
    public int getTotalFloor() { return totalFloor; }
    public void setTotalFloor(int totalFloor) { this.totalFloor = totalFloor; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public void setOrderNum(long orderNum) { this.orderNum = orderNum; }
}
