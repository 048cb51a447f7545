package mission.two.seven.two.plus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
