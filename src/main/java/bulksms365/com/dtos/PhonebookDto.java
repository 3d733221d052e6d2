/*
 * Holds one phonebook row as six strings matching the phonebook table's columns after _id. A
 * group's id, name and count are repeated on each of its contacts' rows, so changing a group's
 * name or count means writing it to every row of that group to keep them consistent.
 */
package bulksms365.com.dtos;

/**
 * One row of the phonebook: a contact and the group it belongs to. A row with null contact fields
 * stands for an empty group.
 */
public class PhonebookDto {

    private String contactId;
    private String contactName;
    private String contactNumber;
    private String groupId;
    private String groupName;
    /**
     * One copy of the count per row; an empty group's single row still carries the group's id,
     * name and count beside its null contact fields.
     */
    private String groupCount;

    public PhonebookDto() {
    }

    /**
     * The arguments follow the table's column order; all are String, so a swapped pair compiles.
     */
    public PhonebookDto(String contactId, String contactName, String contactNumber, String groupId, String groupName,
                        String groupCount) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupCount = groupCount;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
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
