package ads;

/** An ad instance that receives the app's event and impression reports, under the id of its ad platform. */
public interface AdInstance {
    String getPlatformId();

    Reporter getReporter();

    interface Reporter {
        void reportEvent(String params, long duration);

        void reportImpression(String params, long duration);
    }
}
