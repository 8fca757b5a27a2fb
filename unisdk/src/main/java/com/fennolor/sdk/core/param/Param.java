package com.fennolor.sdk.core.param;

/**
 * One entry of the channel config: its name for the channel, its value, and whether the channel
 * requires it.
 */
public class Param {
    private final String name;
    private final String value;
    private final boolean required;

    public Param(String name, String value, boolean required) {
        this.name = name;
        this.value = value;
        this.required = required;
    }

    public String getStringValue() {
        return value;
    }
}
