/*
 * Checked, non-extendable exception storing only the message handed to its constructor.
 */
package org.lorrarix.world.error;

public final class WorldStateException extends Exception {
    public WorldStateException(String msg) {
        super(msg);
    }
}
