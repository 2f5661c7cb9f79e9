/*
 * Holds a login reply: a jwt string and a nested user record.
 */
package test.linksprite.com.googlemap.model;

public class LoginResponse {

    public String jwt;
    public User user;

    /**
     * A non-static inner class, so every User belongs to an enclosing LoginResponse.
     */
    public class User {

        public String email;
        public String _id;

        public String apikey;
        public String createdAt;
        public int iat;
    }
}
