/*
 * Runs one server and one joined client, sends a line, and expects the client's outgoing field to
 * clear while both incoming fields show that line.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class EchoTest
{
    @Test(timeout = 30000)
    public void sentLineComesBackAndShowsOnTheServerUntilTheClientCloses() throws Exception
    {
        AppletCliSer server = AppletDriver.startServer();
        AppletCliSer client = AppletDriver.joinedClient(server);
        client.textFieldOut.setText("hello");
        SwingUtilities.invokeAndWait(client.button::doClick);
        assertEquals("", client.textFieldOut.getText());
        assertEquals("hello", client.textFieldIn.getText());
        // The server updates its field on its own worker thread, so the test polls for up to ten
        // seconds before asserting.
        AppletDriver.waitFor(() -> "hello".equals(server.textFieldIn.getText()));
        assertEquals("hello", server.textFieldIn.getText());

        // A closed client ends its worker, which leaves the server's field as it was.
        client.socket.close();
        // Gives the server's worker time to see the closed socket before the field is checked
        // again.
        Thread.sleep(500);
        assertEquals("hello", server.textFieldIn.getText());
    }
}
