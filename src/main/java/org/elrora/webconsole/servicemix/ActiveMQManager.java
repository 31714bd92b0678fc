/*
 * Reads and changes ActiveMQ brokers, queues, topics, messages and subscribers over the connection
 * from the injected JMXManager. The domain, key-property names and object-name patterns must be
 * set through the setters before any query runs. Brokers and destinations are found by pattern
 * queries built from the domain, or from a broker's Queues/Topics attribute, and each matched
 * destination is loaded with all its MBean attributes. Messages come from invoking browse,
 * subscribers from broker attributes, and writes from broker or destination operations such as
 * addQueue, purge and copyMessageTo. Nothing is cached, so every lookup repeats its JMX calls.
 */
package org.elrora.webconsole.servicemix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides queues and topics information for ActiveMQ.
 */
public class ActiveMQManager {
    private Log logger = LogFactory.getLog(getClass().getName());

    /**
     * Prefixed to every pattern query: domain d and pattern p become the query name d:p,*.
     */
    private String jmxDomain;
    private String queuesObjectNamePattern;
    private String topicsObjectNamePattern;
    private String brokersObjectNamePattern;
    /**
     * Key property holding the broker name, read both from destination object names and from
     * broker object names.
     */
    private String brokerNameObjectNameProperty;
    /**
     * Key property holding a destination's name; getDestinations substring-filters on it and
     * getDestination matches it exactly.
     */
    private String destinationNameObjectNameProperty;
    private JMXManager jmxManager;

    public void setJMXDomain(String jmxDomain) {
        this.jmxDomain = jmxDomain;
    }

    public void setQueuesObjectNamePattern(String queuesObjectNamePattern) {
        this.queuesObjectNamePattern = queuesObjectNamePattern;
    }

    public void setTopicsObjectNamePattern(String topicsObjectNamePattern) {
        this.topicsObjectNamePattern = topicsObjectNamePattern;
    }

    public void setBrokersObjectNamePattern(String brokersObjectNamePattern) {
        this.brokersObjectNamePattern = brokersObjectNamePattern;
    }

    public void setBrokerNameObjectNameProperty(String brokerNameObjectNameProperty) {
        this.brokerNameObjectNameProperty = brokerNameObjectNameProperty;
    }

    public void setDestinationNameObjectNameProperty(String destinationNameObjectNameProperty) {
        this.destinationNameObjectNameProperty = destinationNameObjectNameProperty;
    }

    public void setJMXManager(JMXManager jmxManager) {
        this.jmxManager = jmxManager;
    }

    public List getQueues(String filter) throws Exception {
        return getDestinations(queuesObjectNamePattern, filter);
    }

    public List getTopics(String topicsFilter) throws Exception {
        return getDestinations(topicsObjectNamePattern, topicsFilter);
    }

    private List getDestinations(String objectNamePattern, String filter) throws Exception {
        List result = new ArrayList();

        // The trailing ,* makes this a property-list pattern, so names carrying key properties
        // beyond the pattern still match.
        ObjectName destinationsPattern = ObjectName.getInstance(new StringBuffer().append(this.jmxDomain).append(":").append(objectNamePattern).append(",*").toString());
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        // A null query expression returns every name matching the pattern, in the set's iteration
        // order with no sorting.
        Set destinationsObjectNames = mbeanServer.queryNames(destinationsPattern, null);
        for (Iterator destinations = destinationsObjectNames.iterator(); destinations.hasNext();) {
            ObjectName destination = (ObjectName) destinations.next();
            String destinationName = destination.getKeyProperty(this.destinationNameObjectNameProperty);

            // The filter is a substring test after all asterisks are removed, e.g. *orders* keeps
            // new.orders.eu. A null filter, or one of only asterisks, keeps every destination.
            if (filter != null) {
                filter = filter.replace("*", "");
                if (!destinationName.contains(filter)) continue;
            }

            // Each match runs a full getBrokers query to resolve its broker, and the broker is
            // null if no broker MBean carries that name.
            BrokerInfo broker = getBrokerFromDestination(destination);
            // The one-element array reuses getDestination's attribute loading. That call gives
            // null if the MBean vanished between the query and the read, in which case the list
            // holds a null entry.
            result.add(getDestination(broker, new ObjectName[]{destination}, destinationName));
        }

        return result;
    }

    private BrokerInfo getBrokerFromDestination(ObjectName destinationObjectName) throws Exception {
        String brokerName = destinationObjectName.getKeyProperty(this.brokerNameObjectNameProperty);
        return getBroker(brokerName);
    }

    public DestinationInfo getQueue(BrokerInfo broker, String destinationName) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        // The broker's Queues attribute lists its queue object names, and getDestination picks the
        // one whose name key equals destinationName.
        ObjectName[] queues = (ObjectName[]) mbeanServer.getAttribute(broker.getObjectName(), "Queues");
        return getDestination(broker, queues, destinationName);
    }

    public DestinationInfo getTopic(BrokerInfo broker, String destinationName) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        ObjectName[] topics = (ObjectName[]) mbeanServer.getAttribute(broker.getObjectName(), "Topics");
        return getDestination(broker, topics, destinationName);
    }

    /**
     * Searches linearly for an exact name match, then reads every attribute listed in the hit's
     * MBeanInfo, one remote call each, into a map keyed by attribute name. Returns null when no
     * name matches or the MBean is gone. Any other failure while reading an attribute propagates.
     */
    private DestinationInfo getDestination(BrokerInfo broker, ObjectName[] destinations, String destinationName) throws Exception {
        for (int i = 0; i < destinations.length; i++) {
            ObjectName destination = destinations[i];
            if (destination.getKeyProperty(this.destinationNameObjectNameProperty).equals(destinationName)) {
                MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
                try {
                    MBeanInfo mbeanInfo = mbeanServer.getMBeanInfo(destination);
                    Map properties = new HashMap();
                    MBeanAttributeInfo[] attributes = mbeanInfo.getAttributes();
                    for (int j = 0; j < attributes.length; j++) {
                        MBeanAttributeInfo attribute = attributes[j];
                        String attributeName = attribute.getName();
                        Object attributeValue = getAttribute(destination, attributeName);
                        properties.put(attributeName, attributeValue);
                    }
                    return new DestinationInfo(broker, destination, destinationName, properties);
                }
                catch (InstanceNotFoundException x) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Invokes browse on the destination MBean and wraps each CompositeData in a
     * DestinationMessageInfo, keeping the returned order. A destination removed meanwhile gives
     * the shared immutable empty list.
     */
    public List getDestinationMessages(DestinationInfo destination) throws Exception {
        ObjectName destinationObjectName = destination.getObjectName();
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        try {
            CompositeData[] messages = (CompositeData[]) mbeanServer.invoke(destinationObjectName, "browse", null, null);
            List result = new ArrayList();
            for (int i = 0; i < messages.length; i++) {
                CompositeData message = messages[i];
                DestinationMessageInfo messageInfo = new DestinationMessageInfo(destination, message);
                result.add(messageInfo);
            }
            return result;
        }
        catch (InstanceNotFoundException x) {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Re-browses the whole destination and returns the first message whose JMS message ID equals
     * jmsMessageID, or null. Looking up n messages this way costs n browse calls.
     */
    public DestinationMessageInfo getDestinationMessage(DestinationInfo destination, String jmsMessageID) throws Exception {
        List messages = getDestinationMessages(destination);
        for (int i = 0; i < messages.size(); i++) {
            DestinationMessageInfo messageInfo = (DestinationMessageInfo) messages.get(i);
            if (messageInfo.getJMSMessageID().equals(jmsMessageID)) return messageInfo;
        }
        return null;
    }

    /**
     * Rebuilds the full broker list and returns the first broker whose name equals brokerName, or
     * null when none does.
     */
    public BrokerInfo getBroker(String brokerName) throws Exception {
        List brokers = getBrokers();
        for (int i = 0; i < brokers.size(); i++) {
            BrokerInfo broker = (BrokerInfo) brokers.get(i);
            if (broker.getName().equals(brokerName)) return broker;
        }
        return null;
    }

    /**
     * Queries every broker MBean matching brokersObjectNamePattern in jmxDomain. It then reads
     * each one's BrokerId, so the cost is one attribute read per broker.
     */
    public List getBrokers() throws Exception {
        List result = new ArrayList();

        ObjectName objectName;
        BrokerInfo broker;
        ObjectName brokersPattern = ObjectName.getInstance(new StringBuffer().append(this.jmxDomain).append(":").append(this.brokersObjectNamePattern).append(",*").toString());
        Set brokersObjectNames = jmxManager.getMBeanServerConnection().queryNames(brokersPattern, null);
        for (Iterator objectNames = brokersObjectNames.iterator(); objectNames.hasNext();) {
            objectName = (ObjectName) objectNames.next();
            String id = (String) getAttribute(objectName, "BrokerId");
            broker = new BrokerInfo(objectName, objectName.getKeyProperty(this.brokerNameObjectNameProperty), id);
            result.add(broker);
        }

        return result;
    }

    public void createQueue(BrokerInfo broker, String queueName) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        // The signature array must name the remote operation's parameter types, here one String,
        // for the server to resolve addQueue.
        mbeanServer.invoke(broker.getObjectName(), "addQueue", new Object[]{queueName}, new String[]{String.class.getName()});
    }

    public void deleteQueue(DestinationInfo queue) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        // Removal goes through the owning broker by queue name, not through the queue's own MBean.
        mbeanServer.invoke(queue.getBroker().getObjectName(), "removeQueue", new Object[]{queue.getName()}, new String[]{String.class.getName()});
    }

    public void purgeQueue(DestinationInfo queue) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        // purge runs on the queue MBean itself and takes no arguments.
        mbeanServer.invoke(queue.getObjectName(), "purge", null, null);
    }

    public void deleteQueueMessages(DestinationInfo queue, String[] jmsMessageIDs) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        // Removes messages one ID at a time. If the queue MBean disappears, the loop stops there
        // without an exception and earlier removals stand.
        try {
            for (int i = 0; i < jmsMessageIDs.length; i++) {
                String jmsMessageID = jmsMessageIDs[i];
                mbeanServer.invoke(queue.getObjectName(), "removeMessage", new Object[]{jmsMessageID}, new String[]{String.class.getName()});
            }
        }
        catch (InstanceNotFoundException x) {
        }
    }

    public void createTopic(BrokerInfo broker, String topicName) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        mbeanServer.invoke(broker.getObjectName(), "addTopic", new Object[]{topicName}, new String[]{String.class.getName()});
    }

    public void deleteTopic(DestinationInfo topic) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        mbeanServer.invoke(topic.getBroker().getObjectName(), "removeTopic", new Object[]{topic.getName()}, new String[]{String.class.getName()});
    }

    /**
     * Counts only the copyMessageTo calls that return true; an exception for one ID is ignored and
     * the loop moves on. For example, three IDs where one throws and one returns false give 1.
     */
    public int copyMessagesTo(DestinationInfo source, DestinationInfo destination, String[] jmsMessageIDs) throws Exception {
        int result = 0;
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        for (int i = 0; i < jmsMessageIDs.length; i++) {
            String jmsMessageID = jmsMessageIDs[i];
            try {
                Boolean copied = (Boolean) mbeanServer.invoke(source.getObjectName(), "copyMessageTo", new Object[]{jmsMessageID, destination.getName()}, new String[]{String.class.getName(), String.class.getName()});
                if (copied.booleanValue()) ++result;
            }
            catch (Exception ignored) {
            }
        }
        return result;
    }

    public List getSubscribers(BrokerInfo broker) throws Exception {
        List result = new ArrayList();
        // All six reads happen before any entry is built, so a failure in any read means no list
        // is returned.
        ObjectName[] topicSubscribers = (ObjectName[]) getAttribute(broker.getObjectName(), "TopicSubscribers");
        ObjectName[] tempTopicSubscribers = (ObjectName[]) getAttribute(broker.getObjectName(), "TemporaryTopicSubscribers");
        ObjectName[] durableTopicSubscribers = (ObjectName[]) getAttribute(broker.getObjectName(), "DurableTopicSubscribers");
        ObjectName[] inactiveDurableTopicSubscribers = (ObjectName[]) getAttribute(broker.getObjectName(), "InactiveDurableTopicSubscribers");
        ObjectName[] queueSubscribers = (ObjectName[]) getAttribute(broker.getObjectName(), "QueueSubscribers");
        ObjectName[] tempQueueSubscribers = (ObjectName[]) getAttribute(broker.getObjectName(), "TemporaryQueueSubscribers");

        for (int i = 0; i < topicSubscribers.length; i++) {
            ObjectName topicSubscriber = topicSubscribers[i];
            // Each entry is tagged by destination type, kind and active flag; only
            // InactiveDurableTopicSubscribers entries are marked inactive.
            result.add(createSubscriberInfo(broker, topicSubscriber, "topic", "normal", true));
        }

        for (int i = 0; i < tempTopicSubscribers.length; i++) {
            ObjectName tempTopicSubscriber = tempTopicSubscribers[i];
            result.add(createSubscriberInfo(broker, tempTopicSubscriber, "topic", "temporary", true));
        }

        for (int i = 0; i < durableTopicSubscribers.length; i++) {
            ObjectName durableTopicSubscriber = durableTopicSubscribers[i];
            result.add(createSubscriberInfo(broker, durableTopicSubscriber, "topic", "durable", true));
        }

        for (int i = 0; i < inactiveDurableTopicSubscribers.length; i++) {
            ObjectName inactiveDurableTopicSubscriber = inactiveDurableTopicSubscribers[i];
            result.add(createSubscriberInfo(broker, inactiveDurableTopicSubscriber, "topic", "durable", false));
        }

        for (int i = 0; i < queueSubscribers.length; i++) {
            ObjectName queueSubscriber = queueSubscribers[i];
            result.add(createSubscriberInfo(broker, queueSubscriber, "queue", "normal", true));
        }

        for (int i = 0; i < tempQueueSubscribers.length; i++) {
            ObjectName tempQueueSubscriber = tempQueueSubscribers[i];
            result.add(createSubscriberInfo(broker, tempQueueSubscriber, "queue", "temporary", true));
        }

        return result;
    }

    /**
     * Only durable topic subscribers get a SubscriptionName, and a failed read there leaves the
     * name null. ClientId and DestinationName are read for every subscriber, and their failures
     * propagate.
     */
    private SubscriberInfo createSubscriberInfo(BrokerInfo broker, ObjectName subscriberObjectName, String destinationType, String type, boolean active) throws Exception {
        String name = null;
        if ("topic".equals(destinationType) && "durable".equals(type)) {
            try {
                name = (String) getAttribute(subscriberObjectName, "SubscriptionName");
            }
            catch (Exception ignored) {
            }
        }
        String clientId = (String) getAttribute(subscriberObjectName, "ClientId");
        String destinationName = (String) getAttribute(subscriberObjectName, "DestinationName");
        return new SubscriberInfo(broker, subscriberObjectName, name, clientId, destinationType, type, active, destinationName);
    }

    public SubscriberInfo createSubscriber(BrokerInfo broker, String topicName, String subscriberName, String subscriberClientId, String subscriberType) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        // The argument order is client ID, subscription name, topic name and a null fourth String,
        // matching the four-String signature below.
        Object[] args = {subscriberClientId, subscriberName, topicName, null};
        String[] signature = {
                String.class.getName(),
                String.class.getName(),
                String.class.getName(),
                String.class.getName()
        };
        ObjectName objectName = (ObjectName) mbeanServer.invoke(broker.getObjectName(), "createDurableSubscriber", args, signature);
        // Looks the returned object name up among all of the broker's subscribers, so the result
        // is null if the new subscriber is not listed yet.
        return getSubscriber(broker, objectName);
    }

    /**
     * Lists every subscriber of the broker and returns the one whose object name equals
     * subscriberObjectName, or null.
     */
    public SubscriberInfo getSubscriber(BrokerInfo broker, ObjectName subscriberObjectName) throws Exception {
        List subscribers = getSubscribers(broker);
        for (int i = 0; i < subscribers.size(); i++) {
            SubscriberInfo subscriber = (SubscriberInfo) subscribers.get(i);
            if (subscriber.getObjectName().equals(subscriberObjectName)) return subscriber;
        }
        return null;
    }

    /**
     * Browses the subscriber MBean the same way getDestinationMessages browses a destination; a
     * missing MBean yields the empty list.
     */
    public List getSubscriberMessages(SubscriberInfo subscriber) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        try {
            CompositeData[] messages = (CompositeData[]) mbeanServer.invoke(subscriber.getObjectName(), "browse", null, null);
            List result = new ArrayList();
            for (int i = 0; i < messages.length; i++) {
                CompositeData message = messages[i];
                SubscriberMessageInfo messageInfo = new SubscriberMessageInfo(subscriber, message);
                result.add(messageInfo);
            }
            return result;
        }
        catch (InstanceNotFoundException x) {
            return Collections.EMPTY_LIST;
        }
    }

    public void deleteSubscriber(SubscriberInfo subscriber) throws Exception {
        MBeanServerConnection mbeanServer = jmxManager.getMBeanServerConnection();
        // The broker identifies the durable subscription by the client ID and name stored in the
        // SubscriberInfo.
        Object[] args = {subscriber.getClientId(), subscriber.getName()};
        String[] signature = {String.class.getName(), String.class.getName()};
        mbeanServer.invoke(subscriber.getBroker().getObjectName(), "destroyDurableSubscriber", args, signature);
    }

    /**
     * Fetches the connection from jmxManager on every read, as the other methods here do.
     */
    private Object getAttribute(ObjectName objectName, String attributeName) throws Exception {
        return jmxManager.getMBeanServerConnection().getAttribute(objectName, attributeName);
    }
}
