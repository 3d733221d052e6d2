/*
 * Carries one client record between the clients table and the client list as plain string fields.
 * The seventeen-argument constructor fills every stored field in column order, while the
 * no-argument constructor leaves them null for the setters to fill. noDaysFromSignUp is the only
 * field that constructor does not set. No method validates or converts a value.
 */
package bulksms365.com.dtos;

/**
 * One client of the account. The constructor's arguments follow the columns of the clients table
 * (user_id, f_name, l_name, u_name, mobile_number, company, industry, address, country, expiry,
 * email, type, date, status, promo_bal, trans_bal, last_login).
 */
public class ClientListDto {

    /**
     * Matches the table's primary key user_id, so two objects with the same userId stand for one
     * stored row.
     */
    private String userId;
    private String firstName;
    private String lastName;
    private String userName;
    private String mobileNumber;
    private String company;
    private String industry;
    private String address;
    private String country;
    /**
     * Stored as text; its date format is neither checked nor parsed here.
     */
    private String expiry;
    private String email;
    private String type;
    private String date;
    private String status;
    /**
     * Both balances are strings as stored; arithmetic on them needs a parse, which fails on empty
     * or non-numeric text.
     */
    private String promoBalance;
    private String transBalance;
    private String lastLogin;

    /**
     * Days since the client signed up, set by the clients list for sorting; not stored.
     */
    private String noDaysFromSignUp;

    /**
     * Leaves every field null until a setter fills it.
     */
    public ClientListDto() {
    }

    /**
     * Every argument is a String and they are matched by position, so swapping two of them still
     * compiles. Keep this order the same as the table's columns.
     */
    public ClientListDto(String userId, String firstName, String lastName, String userName, String mobileNumber,
                         String company, String industry, String address, String country, String expiry,
                         String email, String type, String date, String status, String promoBalance,
                         String transBalance, String lastLogin) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.mobileNumber = mobileNumber;
        this.company = company;
        this.industry = industry;
        this.address = address;
        this.country = country;
        this.expiry = expiry;
        this.email = email;
        this.type = type;
        this.date = date;
        this.status = status;
        this.promoBalance = promoBalance;
        this.transBalance = transBalance;
        this.lastLogin = lastLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPromoBalance() {
        return promoBalance;
    }

    public void setPromoBalance(String promoBalance) {
        this.promoBalance = promoBalance;
    }

    public String getTransBalance() {
        return transBalance;
    }

    public void setTransBalance(String transBalance) {
        this.transBalance = transBalance;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getNoDaysFromSignUp() {
        return noDaysFromSignUp;
    }

    /**
     * Takes text, so sorting numerically by it needs a parse; compared as strings, "10" comes
     * before "9".
     */
    public void setNoDaysFromSignUp(String noDaysFromSignUp) {
        this.noDaysFromSignUp = noDaysFromSignUp;
    }
}
