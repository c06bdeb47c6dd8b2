/*
 * Stand-in for Oracle WebLogic's JMS client (wljmsclient.jar): a WebLogic queue or topic.
 */
package weblogic.jms.common;

import javax.jms.Destination;

public class DestinationImpl implements Destination
{
    private final String name;
    private final boolean queue;

    public DestinationImpl(String name, boolean queue) {
        this.name = name;
        this.queue = queue;
    }

    public boolean isQueue() {
        return queue;
    }

    public String getName() {
        return name;
    }
}
