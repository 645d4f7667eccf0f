/*
 * Holds an account's name, role, region, active flag and token, each nullable.
 */
package app.state;

public final class UserAccount {
    public String name;
    public String role;
    public String region;
    public Boolean active;
    public String token;
}
