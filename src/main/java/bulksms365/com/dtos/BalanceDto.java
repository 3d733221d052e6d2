package bulksms365.com.dtos;

/**
 * One entry of the stored balance array, read by Gson: the route code, its balance and the unit
 * shown after the balance.
 */
public class BalanceDto {

    private String route;
    private String balance;
    private String type;

    public String getRoute() {
        return route;
    }

    public String getBalance() {
        return balance;
    }

    public String getType() {
        return type;
    }

}
