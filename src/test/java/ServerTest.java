/*
 * Connects two raw sockets to a server applet, presses Ready! and expects each socket to get a
 * greeting numbered by its connection order.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ServerTest
{
    @Test(timeout = 30000)
    public void readyEndsRegistrationAndGreetsEachClientBySlot() throws Exception
    {
        AppletCliSer server = AppletDriver.startServer();
        BufferedReader first = AppletDriver.connect();
        BufferedReader second = AppletDriver.connect();
        // Waiting until socketNum reaches 2 ensures both connections are counted before Ready! is
        // pressed.
        AppletDriver.waitFor(() -> server.socketNum == 2);
        SwingUtilities.invokeAndWait(server.button::doClick);
        assertEquals("Message to client 0", first.readLine());
        assertEquals("Message to client 1", second.readLine());
    }
}
