package bulksms365.com.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the purchase list, read by Gson. The JSON keys are those of TransactionDb
 * ("From" with a capital F). Amount and price arrive as numbers or numeric strings, or are absent.
 */
public class Transection {

    @SerializedName("amount")
    private String amount;

    @SerializedName("price")
    private String price;

    @SerializedName("From")
    private String from;

    @SerializedName("to")
    private String to;

    @SerializedName("route")
    private int route;

    @SerializedName("trans_date")
    private String transDate;

    @SerializedName("trans_sms")
    private String transSms;

    @SerializedName("trans_type")
    private String transType;

    public String getAmount() {
        return amount;
    }

    public String getPrice() {
        return price;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getRoute() {
        return route;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransSms() {
        return transSms;
    }

    public String getTransType() {
        return transType;
    }

}
