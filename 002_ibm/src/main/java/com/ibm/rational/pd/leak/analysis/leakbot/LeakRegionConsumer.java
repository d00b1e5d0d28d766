package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Receives the lines a leakbot child process sends to getHostName():getPort(). The constructor
 * opens a server socket on a free port of this machine; run, on its own thread, accepts one
 * client, calls start, consumeLine for each line (read as UTF-8) and finish, then closes the
 * sockets.
 */
public abstract class LeakRegionConsumer implements Runnable
{
    private final ServerSocket serverSocket;

    private final String hostName;

    public LeakRegionConsumer() throws UnknownHostException, IOException
    {
        this.hostName = InetAddress.getLocalHost().getHostName();
        this.serverSocket = new ServerSocket(0);
    }

    /**
     * @return the name of this machine, which the child process connects to
     */
    public String getHostName()
    {
        return this.hostName;
    }

    public int getPort()
    {
        return this.serverSocket.getLocalPort();
    }

    /**
     * Blocks until one client connects or close is called. finish runs once start has, even if a
     * line fails; an IOException is printed, not thrown, except the one ending a wait that close
     * has stopped.
     */
    public void run()
    {
        try
        {
            Socket client = this.serverSocket.accept();
            try
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                start();
                try
                {
                    for (String line = in.readLine(); line != null; line = in.readLine())
                    {
                        consumeLine(line);
                    }
                }
                finally
                {
                    finish();
                }
            }
            finally
            {
                client.close();
            }
        }
        catch (IOException e)
        {
            if (!this.serverSocket.isClosed())
                e.printStackTrace();
        }
        finally
        {
            try
            {
                this.serverSocket.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Stops waiting for a client, so run ends; a client that has connected is still read to its
     * end.
     */
    public void close()
    {
        try
        {
            this.serverSocket.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Called once the client has connected, before the first line.
     */
    protected abstract void start() throws IOException;

    /**
     * Called for each line received, without its line terminator.
     */
    protected abstract void consumeLine(String line) throws IOException;

    /**
     * Called after the last line.
     */
    protected abstract void finish() throws IOException;
}
