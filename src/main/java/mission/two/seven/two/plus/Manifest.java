/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package mission.two.seven.two.plus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mission.two.seven.two.plus.permission.C2D_MESSAGE";
    }
}
