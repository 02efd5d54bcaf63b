package com.telvinix.twitter;

import com.telvinix.tools.TelvinixWrapper;

/**
 * Loaded from its config tag; it receives the fan-out and does nothing more.
 */
public class TwitterWrapper extends TelvinixWrapper {
}
