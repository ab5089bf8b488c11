package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "picture")
public class Picture implements Serializable {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "roomId")
    private String roomId;
    /** 0 = uploaded to the server. */
    @Column(name = "upLoadStatus")
    public int upLoadStatus;
    /** The local file, and where the server keeps the upload. */
    @Column(name = "path")
    public String path;
    @Column(name = "url")
    public String url;

    public void setRoomId(String roomId) { this.roomId = roomId; }
}
