/*
 * Wraps one connection in a reader and writer that the constructor builds from the same connection
 * manager and action dispatch. Outgoing bytes go only through the writer's queue, while start,
 * stop and setSocketOptions reach the writer first and then the reader, so callers drive both
 * halves through this one object.
 */
package app.socket3;

import socket.config.SocketOptions;
import socket.connection.ActionDispatch;
import socket.connection.ConnectionManager;
import socket.session.SessionHandler;
import socket.stream.Reader;
import socket.stream.Writer;

public class SocketSession implements SessionHandler {

    public final ConnectionManager connectionManager;
    public Writer writer;
    public Reader reader;
    public final ActionDispatch actionDispatch;


    public SocketSession(ConnectionManager connectionManager, ActionDispatch actionDispatch) {
        this.connectionManager = connectionManager;
        this.actionDispatch = actionDispatch;
        createComponents();
    }


    /**
     * Final, so a subclass cannot change what the constructor builds.
     */
    public final void createComponents() {
        reader = new SocketReader(connectionManager, actionDispatch);
        writer = new SocketWriter(connectionManager, actionDispatch);
    }


    /**
     * Hands data to the writer's queue and returns without waiting; the writer drops it once
     * stopped.
     */
    public void write(byte[] data) {
        if (writer != null) {
            writer.enqueue(data);
        }
    }

    public void start() {
        if (writer != null) {
            writer.start();
        }
        if (reader != null) {
            reader.start();
        }
    }

    public void stop() {
        if (writer != null) {
            writer.close();
        }
        if (reader != null) {
            reader.close();
        }
    }


    /**
     * Returns the session itself, not either component.
     */
    @Override
    public Object setSocketOptions(SocketOptions options) {
        if (writer != null) {
            writer.setSocketOptions(options);
        }
        if (reader != null) {
            reader.setSocketOptions(options);
        }
        return this;
    }
}
