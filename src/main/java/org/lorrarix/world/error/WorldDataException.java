/*
 * Final checked exception whose single constructor takes just a message string, without a cause.
 */
package org.lorrarix.world.error;

public final class WorldDataException extends Exception {
    public WorldDataException(String msg) {
        super(msg);
    }
}
