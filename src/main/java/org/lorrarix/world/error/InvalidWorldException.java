/*
 * Final checked exception carrying only a message; callers must catch or declare it.
 */
package org.lorrarix.world.error;

public final class InvalidWorldException extends Exception {
    public InvalidWorldException(String msg) {
        super(msg);
    }
}
