/*
 * Drives client applets through AppletDriver: one joined to a running server applet must show the
 * greeting in its incoming field, and one pointed at an unresolvable name must hold no socket or
 * reader and keep an unsent line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ClientTest
{
    @Test(timeout = 30000)
    public void clientShowsTheGreetingOnceReadyIsPressed() throws Exception
    {
        AppletCliSer client = AppletDriver.joinedClient(AppletDriver.startServer());
        assertEquals("Received Message to client 0", client.textFieldIn.getText());
    }

    @Test(timeout = 30000)
    public void unknownHostLeavesTheClientUnconnected() throws Exception
    {
        AppletCliSer client = new AppletCliSer();
        // The .invalid domain is reserved and never resolves; join returns once init has finished
        // failing to connect.
        AppletDriver.start(client, false, "no-such-host.invalid").join();
        assertNull(client.socket);
        assertNull(client.in);
        assertEquals("", client.textFieldIn.getText());

        // Send without a connection sends nothing and leaves the line in Outgoing.
        client.textFieldOut.setText("hello");
        SwingUtilities.invokeAndWait(client.button::doClick);
        assertEquals("hello", client.textFieldOut.getText());
    }
}
