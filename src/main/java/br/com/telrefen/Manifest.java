package br.com.telrefen;

/**
 * Permission helper class.
 */
public final class Manifest {
    /**
     * Permissions for this app.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.telrefen.permission.C2D_MESSAGE";
    }
}
