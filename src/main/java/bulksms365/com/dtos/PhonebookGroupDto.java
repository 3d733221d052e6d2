/*
 * A plain holder with getters and setters and no checks. PhonebookGroupAdapter reads its name and
 * count for each row, and its three fields are the same group fields that each PhonebookDto row
 * repeats.
 */
package bulksms365.com.dtos;

/**
 * One phonebook group: its id, name and contact count.
 */
public class PhonebookGroupDto {

    private String groupId;
    private String groupName;
    /**
     * Text, handed straight to setText by the group adapter.
     */
    private String groupCount;

    public PhonebookGroupDto() {
    }

    public PhonebookGroupDto(String groupId, String groupName, String groupCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupCount = groupCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }
}
