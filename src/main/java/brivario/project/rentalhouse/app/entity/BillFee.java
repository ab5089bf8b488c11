package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** A fee on a bill; type 1 = meter fee (read from a meter), 0 = fixed, as in FeeTemplate. */
@Table(name = "billFee")
public class BillFee {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "feeName")
    private String feeName;
    @Column(name = "feeType")
    private int feeType;
}
