package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A region by its 6-digit code; provinces have parentCode -1. */
@Table(name = "area")
public class Area implements Serializable {
    @Column(name = "areaCode", isId = true, autoGen = false)
    private int areaCode;
    @Column(name = "parentCode")
    private int parentCode;
    @Column(name = "areaName")
    private String areaName;

    /** The "海外" row the region screen adds has no code. */
    public boolean isForeign() { return areaCode == 0; }

    public int getAreaCode() { return areaCode; }
    public void setAreaCode(int areaCode) { this.areaCode = areaCode; }
    public void setParentCode(int parentCode) { this.parentCode = parentCode; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
}
