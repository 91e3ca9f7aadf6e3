/*
 * Exposes one permission name as a constant string, nested in a permission holder class.
 */
package es.lanvevex.clinicadentalagudo;

public final class Manifest {

    public static final class permission {

        /**
         * As a compile-time constant, this value is copied into each class that references it.
         */
        public static final String C2D_MESSAGE = "com.example.dentalapp.permission.C2D_MESSAGE";
    }
}
