package bulksms365.com.dtos;

import java.io.Serializable;

/**
 * A recipient token: a display name and a phone number (digits only). The number is kept in the
 * email field; toString returns it, which is what is stored as the recipient.
 */
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String email;

    public Person(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return email;
    }

}
