/*
 * Maps a bank account of a house to the bankAccount table and, as a Parcelable, lets it travel in
 * an Intent or Bundle. The parcel carries houseId, bankName, payee, bankAccount, remark and
 * bankType in that order. id is not written, so an account rebuilt from a parcel has id 0.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "bankAccount")
public class BankAccount implements Parcelable {
    /**
     * Generated by xUtils on insert, since autoGen defaults to true.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "houseId")
    private String houseId;
    @Column(name = "bankName")
    private String bankName;
    @Column(name = "payee")
    private String payee;
    @Column(name = "bankAccount")
    private String bankAccount;
    @Column(name = "remark")
    private String remark;
    @Column(name = "bankType")
    private int bankType;

    public BankAccount() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a new field has to be added at the same
     * place in both.
     */
    protected BankAccount(Parcel in) {
        houseId = in.readString();
        bankName = in.readString();
        payee = in.readString();
        bankAccount = in.readString();
        remark = in.readString();
        // bankType is written last as an int, so it is read last with readInt.
        bankType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(houseId);
        dest.writeString(bankName);
        dest.writeString(payee);
        dest.writeString(bankAccount);
        dest.writeString(remark);
        dest.writeInt(bankType);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<BankAccount> CREATOR = new Creator<BankAccount>() {
        @Override
        public BankAccount createFromParcel(Parcel in) { return new BankAccount(in); }

        @Override
        public BankAccount[] newArray(int size) { return new BankAccount[size]; }
    };

    /**
     * HouseDao.replace sets this to the owning house just before saving the account.
     */
    public void setHouseId(String houseId) { this.houseId = houseId; }
    public String getBankName() { return bankName; }
    public String getPayee() { return payee; }
    public String getBankAccount() { return bankAccount; }
    public String getRemark() { return remark; }
    public int getBankType() { return bankType; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public void setPayee(String payee) { this.payee = payee; }
    public void setBankAccount(String bankAccount) { this.bankAccount = bankAccount; }
    public void setRemark(String remark) { this.remark = remark; }
    public void setBankType(int bankType) { this.bankType = bankType; }
}
