package com.zalvilix.blood.transf;

/**
 * Result of BloodGlucoseInterface.sendCommand / sendFeedbackCommand.
 */
public enum CommandResult {
    SUCCESS,
    FAIL
}
