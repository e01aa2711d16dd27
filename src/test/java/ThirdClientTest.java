/*
 * Connects three raw sockets and never presses Ready!, expecting the third connection alone to end
 * registration so each socket reads greetings 0 to 2 in order.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;

import org.junit.Test;

public class ThirdClientTest
{
    @Test(timeout = 30000)
    public void registrationEndsByItselfAtTheThirdClient() throws Exception
    {
        AppletDriver.startServer();
        BufferedReader[] clients = {AppletDriver.connect(), AppletDriver.connect(), AppletDriver.connect()};
        for (int i = 0; i < 3; i++)
            assertEquals("Message to client " + i, clients[i].readLine());
    }
}
