package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A facility: rows without a house are the list to choose from, the others belong to a house. */
@Table(name = "facilities")
public class Facilities implements Serializable {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "houseId")
    private String houseId;
    @Column(name = "facilitiesName")
    private String facilitiesName;
    private boolean checked;

    public void setHouseId(String houseId) { this.houseId = houseId; }
    public String getFacilitiesName() { return facilitiesName; }
    public void setFacilitiesName(String facilitiesName) { this.facilitiesName = facilitiesName; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
