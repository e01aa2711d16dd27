/*
 * A Swing applet that asks at start whether to act as server or client and then shares one port
 * between the two roles. As a server, a background thread accepts up to three TCP connections
 * until the "Ready!" button clears the registering flag. It then greets each client and starts one
 * worker per connection, which echoes every line back and shows it in the text field. As a client,
 * it prompts for a host, connects, shows the server's first line, and on each "Send" click writes
 * the outgoing field and blocks for one reply. init must run first, because it sets isServer,
 * which decides the layout and the whole flow.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Applet that runs either as a server registering up to three clients or as a client.
 */
public class AppletCliSer extends JApplet implements ActionListener
{
    JLabel text, clicked;
    JButton button;
    JPanel panel, middle;
    /**
     * textFieldIn shows incoming text in both roles, while textFieldOut is only built in client
     * mode.
     */
    JTextField textFieldIn, textFieldOut;

    /**
     * Client-side connection set by useSocket; if connecting fails, out stays null and the Send
     * branch in actionPerformed is skipped.
     */
    Socket socket = null;
    PrintWriter out = null;
    BufferedReader in = null;

    boolean isServer = false;

    //variables of server
    volatile boolean registering;
    /**
     * The server thread copies this port when it is constructed, and useSocket connects to it.
     */
    int port = 10009;
    /**
     * Counts registered clients and indexes the next free slot in the three arrays; it is raised
     * only after a connection's reader and writer exist.
     */
    int socketNum = 0;

    /**
     * Parallel arrays where slot i holds client i's socket and its streams; they are allocated by
     * the SocketThrdServer constructor.
     */
    Socket Sockets[];
    BufferedReader Incoming[];
    PrintWriter Outgoing[];

    /**
     * Builds a different layout per role, so isServer must already be set; in server mode the
     * button ends registration.
     */
    public void initApplet()
    {
        if(isServer)
        {
            button = new JButton("Ready!");
            button.addActionListener(this);
            add(button);
            textFieldIn = new JTextField(20);
            add(textFieldIn, BorderLayout.SOUTH);
        }
        else
        {
            text = new JLabel("Text to send over socket:");
            textFieldIn = new JTextField(20);
            textFieldOut = new JTextField(20);
            button = new JButton("Send");
            button.addActionListener(this);
            panel = new JPanel();
            middle = new JPanel();
            panel.setLayout(new BorderLayout());
            middle.setLayout(new GridLayout(2, 2));
            panel.setBackground(Color.white);
            middle.add(new Label("Outgoing"));
            middle.add(textFieldOut);
            middle.add(new Label("Incoming"));
            middle.add(textFieldIn);
            middle.setVisible(true);
            getContentPane().add(panel);
            panel.add("North", text);
            panel.add("Center", middle);
            panel.add("South", button);
        }
    }

    /**
     * Listener thread whose loop fills the shared arrays and then hands each accepted socket to
     * its own echo worker.
     */
    class SocketThrdServer extends Thread
    {
        ServerSocket server = null;
        int port;

        public SocketThrdServer()
        {
            server = null;
            // The client connects on the outer port field, so the server listens on the same value.
            port = AppletCliSer.this.port;

            // Allocated on the calling thread before start, so the arrays exist before run writes
            // into them.
            Sockets = new Socket[3];
            Incoming = new BufferedReader[3];
            Outgoing = new PrintWriter[3];

            // Set before the thread starts; actionPerformed clears it when "Ready!" is clicked.
            registering = true;
        }

        @Override
        public void run()
        {
            try
            {
                server = new ServerSocket(port);
            }
            catch (IOException e)
            {
                System.out.println("Could not listen on port " + port);
                e.printStackTrace();
                return;
            }

            try
            {
                // With a 1000 ms timeout, accept returns about once a second so the loop can
                // recheck registering; if this fails, accept waits until a client arrives.
                server.setSoTimeout(1000);
            }
            catch (IOException e)
            {
                System.out.println("Could not set timeout: " + e);
                e.printStackTrace();
            }


            // Stops when the flag is cleared or the third client registers, e.g. after three
            // accepts socketNum is 3 and the loop ends without the button.
            while (registering && socketNum < 3)
            {


                try
                {
                    // A timeout lands in the empty catch below and simply retries; a failure
                    // before the increment leaves the slot to be overwritten by the next accept.
                    Sockets[socketNum] = server.accept();
                    Incoming[socketNum] = new BufferedReader(new InputStreamReader(Sockets[socketNum].getInputStream()));
                    Outgoing[socketNum] = new PrintWriter(Sockets[socketNum].getOutputStream(), true);

                    socketNum++;

                }
                catch (SocketTimeoutException exp)
                {
                }
                catch (IOException e)
                {
                    System.out.println("Accept failed: Port # " + port + " " + e);
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    System.out.println("Server: General Exception! " + e);
                    e.printStackTrace();
                }
            }

            System.out.println("Registration complete!");

            for (int i = 0; i < socketNum; i++)
            {
                // The greeting carries the client's index and is what the client's first readLine
                // in useSocket waits for.
                Outgoing[i].println("Message to client " + i);
                new Thread(new ClientWorker(Sockets[i])).start();
            }

            // No client is accepted after registration, so the port is released and a later client is
            // refused.
            finalize();
        }

        @Override
        protected void finalize()
        {
            try
            {
                server.close();
            }
            catch (IOException e)
            {
                System.out.println("Could not close socket");
                e.printStackTrace();
            }

        }

        /**
         * Echo worker for one client; it builds its own reader and writer from the socket.
         */
        class ClientWorker implements Runnable
        {
            private Socket client;

            ClientWorker(Socket client)
            {
                this.client = client;
            }

            public void run()
            {
                String line = null;
                BufferedReader in = null;
                PrintWriter out = null;

                try
                {
                    System.out.println("Server: Before in");
                    in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    System.out.println("Server: Interior");
                    Thread.sleep(1000);
                    System.out.println("Server: Before out");
                    out = new PrintWriter(client.getOutputStream(), true);
                    System.out.println("Server: OUT");
                }
                catch (IOException e)
                {
                    System.out.println("in or out failed");
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    // An interrupted sleep ends up in this generic catch.
                    System.out.println("Server: Couldn't sleep!");
                }

                // Ends only when readLine returns null, meaning the client closed its side; a read
                // error is logged and reading goes on.
                while (true)
                {
                    try
                    {
                        line = in.readLine();
                        if (line == null)
                            break;
                        System.out.println("Got " + line + " from user");
                        out.println(line);
                        // Every worker writes to the same field, so the last line received from
                        // any client is shown.
                        textFieldIn.setText(line);
                    }
                    catch (IOException e)
                    {
                        System.out.println("Read failed");
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        System.out.println("Server: General Exception!\n" + e);
                    }
                }
            }
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        System.out.println("Action Event: " + event);
        // The command strings are the button labels set in initApplet; Send writes the field,
        // clears it, then blocks for the echoed line, and Ready! clears registering.
        if (event.getActionCommand() == "Send" && out != null)
        {
            String s = textFieldOut.getText();
            out.println(s);
            textFieldOut.setText("");

            // Next, read the reply
            try
            {
                s = in.readLine();
                textFieldIn.setText(s);
            }
            catch (IOException e)
            {
                System.err.println("************* Read failed *************");
                textFieldIn.setText("*** Read failed ***");
                e.printStackTrace();
            }
        }
        else if (event.getActionCommand() == "Ready!")
            registering = false;
    }

    /**
     * Connects to the server and reads its greeting; each failure is logged, which leaves in null
     * so the read below is skipped.
     */
    public void useSocket()
    {
        String server = "";

        try
        {
            // The prompt appears only when no socket exists yet; otherwise the host stays the
            // empty string.
            if (socket == null)
                server = JOptionPane.showInputDialog("Please input the server's name");
            System.out.println("Server: " + server + " Port: " + port);
            socket = new Socket(server, port);
            System.out.println("The socket:" + socket);
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        }
        catch (SecurityException e)
        {
            System.out.println("Security Exception: Permission denied\n" + e);
            e.printStackTrace();
        }
        catch (UnknownHostException e)
        {
            System.out.println("Unknown host: " + server);
            e.printStackTrace();
        }
        catch (IOException e)
        {
            System.out.println("No I/O" + e);
            e.printStackTrace();
        }
        catch (Exception e)
        {
            System.out.println("General Exception:" + e);
            e.printStackTrace();
        }

// Try reading from the server
        try
        {
            if (in != null)
            {
                // Blocks until the server finishes registration, either through Ready! or a third
                // client, and sends "Message to client i".
                String s = in.readLine();
                textFieldIn.setText("Received " + s);
            }
        }
        catch (IOException e)
        {
            textFieldIn.setText("*** Read failed ***");
            e.printStackTrace();
        }
    }

    @Override
    public void init()
    {
        // Only a Yes answer selects server mode; No or closing the dialog gives client mode.
        isServer = (JOptionPane.showConfirmDialog(null, "Will this be a server?", "Which", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);

        initApplet();

        if (isServer)
        {
            System.out.println("I'm a server");
            SocketThrdServer server = new SocketThrdServer();
            setVisible(true);
            // The thread starts after the UI is built, so init returns while registration runs in
            // the background.
            server.start();

        }
        else
        {
            System.out.println("I'm a client");
            // Runs on the init call and can block there until the server's greeting arrives.
            useSocket();
        }
    }
}
