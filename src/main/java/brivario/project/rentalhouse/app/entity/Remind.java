package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** A reminder stored on the phone: shown as a notification at its minute (minutes since the epoch). */
@Table(name = "remind")
public class Remind {
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "minute")
    public int minute;
    @Column(name = "content")
    public String content;
}
