/*
 * Holds one permission name as a constant for code to reference.
 */
package jp.co.welrenix.namesta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tapjoy.tapjoyPlugin.permission.C2D_MESSAGE";
    }
}
