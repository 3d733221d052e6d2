/*
 * A Room entity for one row of the "transaction" table. The same fields also map to JSON through
 * Gson annotations, and the class is Java-serialisable so whole instances can be passed around.
 * Each exposed field carries both a JSON key and a column name, and several of these differ from
 * each other. Every getter and setter is a plain field access with no checks or conversion.
 */
package bulksms365.com.roomdb.pojo;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity(tableName = "transaction")
public class TransactionDb implements Serializable {

    /**
     * Fixed here so that serialised instances stay readable after a recompile, as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -4632531867627972088L;

    @PrimaryKey(autoGenerate = true)
    private int uid;
    
    @Expose
    @SerializedName("trans_date")
    @ColumnInfo(name = "trans_date")
    private Long transDate;

    /**
     * The JSON key is capitalised while the column is lower case. Gson matches keys
     * case-sensitively, so a payload with "from" would leave this field null.
     */
    @Expose
    @SerializedName("From")
    @ColumnInfo(name = "from")
    private String from;

    @Expose
    @SerializedName("to")
    @ColumnInfo(name = "to")
    private String to;

    /**
     * The JSON key trans_sms maps to the column transSms, so JSON and SQL names must each be
     * changed in their own place.
     */
    @Expose
    @SerializedName("trans_sms")
    @ColumnInfo(name = "transSms")
    private String transSms;

    /**
     * The boxed Double lets the amount and price columns be null. A missing JSON value then stays
     * null rather than 0.0.
     */
    @Expose
    @SerializedName("amount")
    @ColumnInfo(name = "amount")
    private Double amount;

    @Expose
    @SerializedName("price")
    @ColumnInfo(name = "price")
    private Double price;

    /**
     * A primitive int gives a NOT NULL column and defaults to 0 when the JSON omits it.
     */
    @Expose
    @SerializedName("route")
    @ColumnInfo(name = "route")
    private int route;

    @Expose
    @SerializedName("trans_type")
    @ColumnInfo(name = "transType")
    private String transType;

    @Expose
    @SerializedName("stringDate")
    @ColumnInfo(name = "stringDate")
    private String stringDate;

    public String getStringDate() {
        return stringDate;
    }

    public void setStringDate(String stringDate) {
        this.stringDate = stringDate;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public Long getTransDate() {
        return transDate;
    }

    public void setTransDate(Long transDate) {
        this.transDate = transDate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTransSms() {
        return transSms;
    }

    public void setTransSms(String transSms) {
        this.transSms = transSms;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getRoute() {
        return route;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

}
