import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the applet through init() as its host does, and answers its dialogs as a user would.
 */
class AppletDriver
{
    /**
     * Runs init() on a thread of its own, answers "Will this be a server?" and, for a client, types
     * the server's name.
     */
    static Thread start(AppletCliSer applet, boolean server, String serverName) throws Exception
    {
        Thread host = new Thread(applet::init);
        host.setDaemon(true);
        host.start();
        answer(server ? "Yes" : "No", null);
        if (!server)
            answer("OK", serverName);
        return host;
    }

    /** Starts a server applet and waits until its thread listens. */
    static AppletCliSer startServer() throws Exception
    {
        AppletCliSer server = new AppletCliSer();
        start(server, true, null).join();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(thread ->
                thread instanceof AppletCliSer.SocketThrdServer && ((AppletCliSer.SocketThrdServer) thread).server != null));
        return server;
    }

    /** Starts a client applet against the server applet, presses Ready! and waits for its start to end. */
    static AppletCliSer joinedClient(AppletCliSer server) throws Exception
    {
        AppletCliSer client = new AppletCliSer();
        Thread host = start(client, false, "localhost");
        waitFor(() -> server.socketNum == 1);
        SwingUtilities.invokeAndWait(server.button::doClick);
        host.join(10000);
        return client;
    }

    /** A plain client on the server's port, reading with a timeout. */
    static BufferedReader connect() throws Exception
    {
        Socket socket = new Socket("localhost", 10009);
        socket.setSoTimeout(10000);
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    static void waitFor(BooleanSupplier condition) throws Exception
    {
        for (int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++)
            Thread.sleep(100);
    }

    /** Waits for a showing dialog with the button, fills its text field when text is given, and presses it. */
    static void answer(String button, String text) throws Exception
    {
        AbstractButton[] pressed = new AbstractButton[1];
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && pressed[0] == null)
                    pressed[0] = find(window, AbstractButton.class, button);
            return pressed[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            if (text != null)
                find(SwingUtilities.getWindowAncestor(pressed[0]), JTextField.class, null).setText(text);
            pressed[0].doClick();
        });
    }

    static <T extends Component> T find(Container container, Class<T> type, String label)
    {
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component) && (label == null || label.equals(((AbstractButton) component).getText())))
                return type.cast(component);
            T found = component instanceof Container ? find((Container) component, type, label) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
