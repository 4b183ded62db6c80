/*
 * Checked exception that cannot be subclassed; its constructor passes only the message upward.
 */
package org.lorrarix.world.error;

public final class WorldConfigException extends Exception {
    public WorldConfigException(String msg) {
        super(msg);
    }
}
