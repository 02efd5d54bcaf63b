package com.telvinix.support;

import com.telvinix.tools.TelvinixWrapper;

/**
 * Loaded from its config tag; it receives the fan-out and does nothing more.
 */
public class SupportWrapper extends TelvinixWrapper {
}
