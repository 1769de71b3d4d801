package identity;

/** Who the app is to the ad servers: its distribution channel (the same as its analytics channel). */
public class AppIdentity {

    public static String getIdentity() {
        return "googleplay";
    }
}
