/*
 * Exercises the published ActiveMQManager against the broker "localhost" that ConsoleTestSupport
 * starts once per JVM. It covers broker lookup; queue and topic creation, filtering, purging and
 * deletion; listing, copying and deleting queue messages; and durable and temporary subscribers.
 * Queues are fed through the queue MBean over JMX and topics through a JMS producer on the in-VM
 * transport. The broker is shared by all tests, and each test works on destination names no other
 * test uses.
 */
package org.elrora.webconsole.servicemix;

import static org.elrora.webconsole.servicemix.ConsoleTestSupport.published;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Before;
import org.junit.Test;

public class ActiveMQManagerTest
{
    private ActiveMQManager manager;
    private BrokerInfo broker;

    @Before
    public void setUp() throws Exception
    {
        manager = (ActiveMQManager)published("activeMQManager");
        broker = manager.getBroker("localhost");
    }

    /**
     * Collects the names of DestinationInfo items into a set, so assertions ignore order.
     */
    private static HashSet names(List destinations)
    {
        HashSet names = new HashSet();
        for (int i = 0; i < destinations.size(); ++i) names.add(((DestinationInfo)destinations.get(i)).getName());
        return names;
    }

    /**
     * Keeps message texts in the order the manager returned them, so assertions also check order.
     */
    private static List texts(List messages)
    {
        List texts = new ArrayList();
        for (int i = 0; i < messages.size(); ++i) texts.add(((MessageInfo)messages.get(i)).getText());
        return texts;
    }

    /**
     * Goes through JMX rather than JMS: it invokes sendTextMessage on the queue's own MBean with
     * one String argument.
     */
    private void sendToQueue(DestinationInfo queue, String text) throws Exception
    {
        ((JMXManager)published("jmxManager")).getMBeanServerConnection().invoke(queue.getObjectName(), "sendTextMessage", new Object[]{text}, new String[]{String.class.getName()});
    }

    /**
     * Persistent messages, which an inactive durable subscriber keeps.
     */
    private void publish(String topicName, String[] texts) throws Exception
    {
        // create=false attaches to the broker already running in this JVM instead of starting
        // another one.
        Connection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer producer = session.createProducer(session.createTopic(topicName));
        producer.setDeliveryMode(DeliveryMode.PERSISTENT);
        for (int i = 0; i < texts.length; ++i) producer.send(session.createTextMessage(texts[i]));
        connection.close();
    }

    @Test
    public void brokers() throws Exception
    {
        List brokers = manager.getBrokers();
        assertEquals(1, brokers.size());
        assertEquals("localhost", ((BrokerInfo)brokers.get(0)).getName());
        assertTrue(((BrokerInfo)brokers.get(0)).getIdentifier().startsWith("ID:"));
        assertEquals(broker.getObjectName(), ((BrokerInfo)brokers.get(0)).getObjectName());
        assertNull(manager.getBroker("nowhere"));
    }

    @Test
    public void queues() throws Exception
    {
        manager.createQueue(broker, "orders.in");
        manager.createQueue(broker, "backorders");
        manager.createQueue(broker, "invoices");
        // Other tests add queues to the same broker, so this checks only that these three are
        // among the results.
        assertTrue(names(manager.getQueues(null)).containsAll(Arrays.asList(new String[]{"orders.in", "backorders", "invoices"})));
        // The expected set shows the filter is not a prefix match. backorders contains ord only in
        // its middle and is still returned, while invoices is not.
        assertEquals(new HashSet(Arrays.asList(new String[]{"orders.in", "backorders"})), names(manager.getQueues("ord*")));
        assertTrue(manager.getQueues("no-such-queue").isEmpty());

        DestinationInfo queue = manager.getQueue(broker, "orders.in");
        assertEquals(broker.getName(), queue.getBroker().getName());
        // getQueue needs the exact name: orders is only a prefix of orders.in, so the lookup gives
        // null.
        assertNull(manager.getQueue(broker, "orders"));
        sendToQueue(queue, "one");
        sendToQueue(queue, "two");
        assertEquals(new Long(2), manager.getQueue(broker, "orders.in").getPropertiesValues().get("QueueSize"));
        manager.purgeQueue(queue);
        assertEquals(new Long(0), manager.getQueue(broker, "orders.in").getPropertiesValues().get("QueueSize"));

        manager.deleteQueue(queue);
        assertNull(manager.getQueue(broker, "orders.in"));
        assertNotNull(manager.getQueue(broker, "backorders"));
    }

    @Test
    public void topics() throws Exception
    {
        manager.createTopic(broker, "prices.eu");
        manager.createTopic(broker, "prices.us");
        manager.createTopic(broker, "weather");
        assertEquals(new HashSet(Arrays.asList(new String[]{"prices.eu", "prices.us"})), names(manager.getTopics("price*")));
        assertTrue(manager.getTopics("no-such-topic").isEmpty());

        DestinationInfo topic = manager.getTopic(broker, "prices.eu");
        assertEquals("prices.eu", topic.getName());
        assertTrue(topic.getPropertiesNames().contains("EnqueueCount"));
        manager.deleteTopic(topic);
        assertNull(manager.getTopic(broker, "prices.eu"));
        assertNotNull(manager.getTopic(broker, "prices.us"));
    }

    @Test
    public void destinationMessages() throws Exception
    {
        manager.createQueue(broker, "mail.in");
        manager.createQueue(broker, "mail.archive");
        DestinationInfo source = manager.getQueue(broker, "mail.in");
        DestinationInfo target = manager.getQueue(broker, "mail.archive");
        sendToQueue(source, "first");
        sendToQueue(source, "second");
        // Messages come back in the order they were sent, first then second.
        List messages = manager.getDestinationMessages(source);
        assertEquals(Arrays.asList(new String[]{"first", "second"}), texts(messages));
        String firstID = ((MessageInfo)messages.get(0)).getJMSMessageID();
        String secondID = ((MessageInfo)messages.get(1)).getJMSMessageID();
        assertEquals("second", manager.getDestinationMessage(source, secondID).getText());
        assertNull(manager.getDestinationMessage(source, "ID:unknown"));

        // Three IDs are passed but the count is 2, because the unknown ID is skipped without
        // failing the copy. The target then holds the copies in their original order.
        assertEquals(2, manager.copyMessagesTo(source, target, new String[]{firstID, "ID:unknown", secondID}));
        assertEquals(Arrays.asList(new String[]{"first", "second"}), texts(manager.getDestinationMessages(target)));
        manager.deleteQueueMessages(source, new String[]{firstID});
        assertEquals(Arrays.asList(new String[]{"second"}), texts(manager.getDestinationMessages(source)));
    }

    @Test
    public void subscribers() throws Exception
    {
        manager.createTopic(broker, "news");
        // Each durable subscriber gets its own client ID, client-1 for reader and client-2 for
        // archiver, on the topic created just above.
        SubscriberInfo reader = manager.createSubscriber(broker, "news", "reader", "client-1", "durable");
        assertEquals("reader", reader.getName());
        assertEquals("client-1", reader.getClientId());
        manager.createSubscriber(broker, "news", "archiver", "client-2", "durable");

        SubscriberInfo listed = manager.getSubscriber(broker, reader.getObjectName());
        assertEquals("durable", listed.getType());
        assertFalse(listed.isActive());
        assertEquals("news", listed.getDestinationName());
        assertEquals(2, manager.getSubscribers(broker).size());

        // The messages are published after both subscriptions exist, so each inactive durable
        // subscriber holds them.
        publish("news", new String[]{"morning", "evening"});
        assertEquals(Arrays.asList(new String[]{"morning", "evening"}), texts(manager.getSubscriberMessages(reader)));
        // Browsing the topic itself also shows both messages, in publish order.
        assertEquals(Arrays.asList(new String[]{"morning", "evening"}), texts(manager.getDestinationMessages(manager.getTopic(broker, "news"))));

        manager.deleteSubscriber(reader);
        // Once reader is deleted, its MBean name finds nothing and the broker lists only archiver.
        assertNull(manager.getSubscriber(broker, reader.getObjectName()));
        assertEquals(1, manager.getSubscribers(broker).size());

        Connection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        try
        {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Consumers on a temporary queue and on a temporary topic should appear as temporary
            // subscribers, each with an active consumer.
            session.createConsumer(session.createTemporaryQueue());
            session.createConsumer(session.createTemporaryTopic());
            List temporary = new ArrayList();
            List subscribers = manager.getSubscribers(broker);
            for (int i = 0; i < subscribers.size(); ++i)
            {
                SubscriberInfo subscriber = (SubscriberInfo)subscribers.get(i);
                // Keeps only the temporary subscribers, as "destinationType active" strings, so
                // the durable archiver drops out.
                if ("temporary".equals(subscriber.getType())) temporary.add(subscriber.getDestinationType() + " " + subscriber.isActive());
            }
            // The queue consumer was created first, yet the expected list puts the topic first, so
            // this also asserts the manager's listing order.
            assertEquals(Arrays.asList(new String[]{"topic true", "queue true"}), temporary);
        }
        finally
        {
            // Temporary destinations last only as long as their connection, so closing it removes
            // them from the shared broker.
            connection.close();
        }
    }
}
