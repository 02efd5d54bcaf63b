package com.telvinix;

/**
 * Thrown by a wrapper that cannot load or initialize; TelvinixTools turns it into an
 * IllegalStateException naming the tool's tag.
 */
public class TelvinixException extends Exception {
    public TelvinixException() {
        super();
    }
}
