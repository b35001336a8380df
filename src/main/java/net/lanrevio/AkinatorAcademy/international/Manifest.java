/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package net.lanrevio.AkinatorAcademy.international;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "net.lanrevio.AkinatorAcademy.permission.C2D_MESSAGE";
    }
}
