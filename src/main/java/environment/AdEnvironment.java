package environment;

/** Which of the product's server environments the ad SDK talks to. */
public enum AdEnvironment {
    DEV, TEST, RELEASE
}
