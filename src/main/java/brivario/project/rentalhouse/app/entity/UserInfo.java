/*
 * Maps the user's profile to userInfo; UserDao.getUser reads the first row and UserDao.update
 * writes it back.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** The signed-in user, a row that sign-in leaves. authority holds the user's rights; a main account has all. */
@Table(name = "userInfo")
public class UserInfo implements Serializable {
    /**
     * Generated by xUtils and set when a row is read, since there is no accessor; saveOrUpdate
     * then keys on it.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "nickName")
    private String nickName;
    @Column(name = "signature")
    private String signature;
    @Column(name = "area")
    private String area;
    /**
     * Kept as one opaque string; nothing in this class parses it.
     */
    @Column(name = "authority")
    private String authority;
    @Column(name = "mainAccount")
    private boolean mainAccount;

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getSignature() { return signature; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getAuthority() { return authority; }
    public void setAuthority(String authority) { this.authority = authority; }
    public boolean isMainAccount() { return mainAccount; }
    public void setMainAccount(boolean mainAccount) { this.mainAccount = mainAccount; }
}
