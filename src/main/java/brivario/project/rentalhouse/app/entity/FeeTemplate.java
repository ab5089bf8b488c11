package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** A fee template: of a house, or of the system when houseId is null. Type 1 = meter fee, 0 = fixed. */
@Table(name = "feeTemplate")
public class FeeTemplate implements Serializable {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "houseId")
    private String houseId;
    @Column(name = "feeTempName")
    private String feeTempName;
    @Column(name = "feeTempType")
    private int feeTempType;
    public boolean checked;

    public String getFeeTempName() { return feeTempName; }
    public void setFeeTempName(String feeTempName) { this.feeTempName = feeTempName; }
    public int getFeeTempType() { return feeTempType; }
    public void setFeeTempType(int feeTempType) { this.feeTempType = feeTempType; }
}
