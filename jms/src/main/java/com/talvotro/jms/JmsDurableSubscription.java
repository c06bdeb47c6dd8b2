package com.talvotro.jms;

/**
 * A durable subscription on a topic; T is the type in which the provider carries the id of the
 * subscriber's connection.
 */
public class JmsDurableSubscription<T>
{
    public final String topic;
    public final String name;
    public final T connectionId;
    public final String clientId;

    public JmsDurableSubscription(String topic, String name, T connectionId, String clientId) {
        this.topic = topic;
        this.name = name;
        this.connectionId = connectionId;
        this.clientId = clientId;
    }
}
