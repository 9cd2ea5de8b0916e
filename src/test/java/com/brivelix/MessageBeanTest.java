/*
 * Tests a message-driven bean by capturing standard output, starting an embedded EJB container and
 * sending JMS messages to the "MessageBean" queue over an in-VM ActiveMQ connection. Each test
 * sends one message and polls the captured output until the expected text appears. The buffer,
 * connection, session and producer are static and shared by all tests, so printed counts
 * accumulate across the whole class run.
 */
package com.brivelix;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;
import javax.ejb.embeddable.EJBContainer;
import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessageBeanTest {

    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static EJBContainer container;
    private static Connection connection;
    private static Session session;
    private static MessageProducer producer;

    @BeforeClass
    public static void deploy() throws Exception {
        // Autoflush pushes each println into the buffer at once, so the polling loop can see it.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        container = EJBContainer.createEJBContainer();
        connection = new ActiveMQConnectionFactory("vm://localhost").createConnection();
        // The session is non-transacted, so each send is delivered without a commit.
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = session.createProducer(session.createQueue("MessageBean"));
    }

    @AfterClass
    public static void undeploy() throws Exception {
        connection.close();
        container.close();
    }

    /**
     * The -1 limit keeps trailing empty pieces, so "ab ab" split on "ab" gives three pieces and a
     * count of two.
     */
    private static int printed(String text) throws Exception {
        return out.toString("UTF-8").split(Pattern.quote(text), -1).length - 1;
    }

    private static void sendAndAwait(Message message, String expected, int times) throws Exception {
        producer.send(message);
        // The loop waits at most 200 times 50 ms, about ten seconds, and stops early once the
        // count is reached.
        for (int i = 0; i < 200 && printed(expected) < times; i++) {
            Thread.sleep(50);
        }
        // The full captured output is the failure message.
        assertTrue(out.toString(), printed(expected) >= times);
    }

    @Test
    public void textMessageIsPrinted() throws Exception {
        sendAndAwait(session.createTextMessage("hello"), "Msg Text: hello", 1);
        assertTrue(printed("In EJB setMessageDrivenBean.....") > 0 && printed("In EJB Create.....") > 0);
    }

    @Test
    public void bytesMessageIsReadToTheEnd() throws Exception {
        BytesMessage message = session.createBytesMessage();
        message.writeBytes("some bytes".getBytes());
        sendAndAwait(message, "Message as string =some bytes", 1);
        message = session.createBytesMessage();
        // The two-byte UTF-8 form of é means the test passes only if the bytes are decoded as
        // UTF-8.
        message.writeBytes("caf\u00e9".getBytes("UTF-8"));
        sendAndAwait(message, "Message as string =caf\u00e9", 1);
    }

    @Test
    public void otherMessageIsRolledBackAndRedelivered() throws Exception {
        // The marker must appear at least twice in the cumulative output before the test passes.
        sendAndAwait(session.createMapMessage(), "EXCEPTION:", 2);
    }
}
