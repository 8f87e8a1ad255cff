/*
 * Supplies empty onStart and onError, so a subclass only needs to implement onRead.
 */
package socket.message;

public abstract class SocketMessageAdapter extends SocketMessage {

    public SocketMessageAdapter(int msgId) {
        super(msgId);
    }

    @Override
    public void onStart() {

    }


    @Override
    public void onError(Exception data) {

    }
}
