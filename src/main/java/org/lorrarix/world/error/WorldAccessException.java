/*
 * Final checked exception holding just a detail message, with no wrapped cause.
 */
package org.lorrarix.world.error;

public final class WorldAccessException extends Exception {
    public  WorldAccessException(String msg) {
        super(msg);
    }
}
