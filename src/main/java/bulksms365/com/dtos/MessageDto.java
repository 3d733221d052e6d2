/*
 * Holds one campaign message row as eleven string fields whose names match the campaigns table's
 * columns, except request_id_, which stands for request_id. The constructors and accessors are
 * plain. Nothing converts or checks a value, so the stated formats of time and schedule_time hold
 * only if the code that writes them keeps them.
 */
package bulksms365.com.dtos;

/**
 * One message of a campaign, as stored in the campaigns table. Plain fields and a no-argument
 * constructor, so Gson can store and restore it. The constructor's arguments follow the columns of
 * the table; time is epoch milliseconds as digits, schedule_time null or "yyyy-MM-dd HH:mm:ss".
 */
public class MessageDto {

    private String campaign_name;
    private String group_name_list;
    private String group_id_list;
    private String number_list;
    private String sender_id;
    private String route;
    /**
     * With no SerializedName annotation, Gson uses the field name, so the key is request_id_ with
     * the underscore, not the column name request_id.
     */
    private String request_id_;
    private String message_text;
    private String type_of_message;
    /**
     * In "yyyy-MM-dd HH:mm:ss" form every part is zero-padded and runs from year down to second,
     * so comparing two such strings as text orders them in time.
     */
    private String schedule_time;
    /**
     * Digits compare in time order as text only when they have the same length; as text, "999"
     * sorts after "1000".
     */
    private String time;

    public MessageDto() {
    }

    /**
     * The arguments follow the table's column order; all are String, so a swapped pair compiles
     * without complaint.
     */
    public MessageDto(String campaign_name, String group_name_list, String group_id_list, String number_list,
                      String sender_id, String route, String request_id_, String message_text,
                      String type_of_message, String schedule_time, String time) {
        this.campaign_name = campaign_name;
        this.group_name_list = group_name_list;
        this.group_id_list = group_id_list;
        this.number_list = number_list;
        this.sender_id = sender_id;
        this.route = route;
        this.request_id_ = request_id_;
        this.message_text = message_text;
        this.type_of_message = type_of_message;
        this.schedule_time = schedule_time;
        this.time = time;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public String getGroup_name_list() {
        return group_name_list;
    }

    public void setGroup_name_list(String group_name_list) {
        this.group_name_list = group_name_list;
    }

    public String getGroup_id_list() {
        return group_id_list;
    }

    public void setGroup_id_list(String group_id_list) {
        this.group_id_list = group_id_list;
    }

    public String getNumber_list() {
        return number_list;
    }

    public void setNumber_list(String number_list) {
        this.number_list = number_list;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRequest_id_() {
        return request_id_;
    }

    public void setRequest_id_(String request_id_) {
        this.request_id_ = request_id_;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public String getType_of_message() {
        return type_of_message;
    }

    public void setType_of_message(String type_of_message) {
        this.type_of_message = type_of_message;
    }

    public String getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
