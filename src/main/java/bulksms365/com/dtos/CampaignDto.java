/*
 * Holds one campaign's summary for display as plain string fields with getters and setters and no
 * logic. Nothing here checks or converts values: the count and the time of the last message are
 * text, so any numeric or date meaning comes from whoever fills them.
 */
package bulksms365.com.dtos;

/**
 * One campaign as listed: its name, message count and the details of its latest message.
 */
public class CampaignDto {

    private String name;
    /**
     * Kept as text, so ordering by it as a string puts "10" before "9".
     */
    private String count;
    private String lastMessageTime;
    private String route;
    private String lastMessage;
    private String senderId;
    /**
     * Each of the three lists is held as a single string; its separator is whatever the code that
     * fills it uses, and nothing here splits it.
     */
    private String groupIdList;
    private String groupNameList;
    private String numberList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(String groupIdList) {
        this.groupIdList = groupIdList;
    }

    public String getGroupNameList() {
        return groupNameList;
    }

    public void setGroupNameList(String groupNameList) {
        this.groupNameList = groupNameList;
    }

    public String getNumberList() {
        return numberList;
    }

    public void setNumberList(String numberList) {
        this.numberList = numberList;
    }

}
