/*
 * An immutable pair of type and name that identifies a destination independently of the provider;
 * it does not override equals.
 */
package com.talvotro.jms;

public class JmsDestination
{
    public enum DestinationType { QUEUE, TOPIC }

    public final DestinationType type;
    public final String name;

    public JmsDestination(DestinationType type, String name) {
        this.type = type;
        this.name = name;
    }
}
