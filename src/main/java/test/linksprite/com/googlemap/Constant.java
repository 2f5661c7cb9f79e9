package test.linksprite.com.googlemap;

/**
 * Paths are appended to URL. Adding a device uses URL + DEV + ADD. The system property
 * "devicecloud.url" points URL at another server.
 */
public class Constant {
    public static final String URL = System.getProperty("devicecloud.url", "https://www.devicecloud.example");
    public static final String LOGIN = "/api/user/login";
    public static final String DEV = "/api/user/device";
    public static final String ADD = "/add";
    public static final String EMAIL="email";
    public static final String PASSWD="passwd";
    public static final String DEVICENAME = "GPS";
}
