/*
 * Exposes the app-specific C2D_MESSAGE permission name used by push messaging.
 */
package callador.danhbai.choibaidoithuong;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "callador.danhbai.choibaidoithuong.permission.C2D_MESSAGE";
    }
}
