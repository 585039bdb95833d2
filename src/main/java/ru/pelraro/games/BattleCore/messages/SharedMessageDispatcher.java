/*
 * Process-wide dispatcher that delivers messages to registered receivers in the order they were
 * added. The single instance is created on the first getInstance call and shared by every caller
 * afterwards.
 */
package ru.pelraro.games.BattleCore.messages;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SharedMessageDispatcher {
    private static SharedMessageDispatcher instance;
    private List<IMessageReceiver> receivers = new ArrayList<IMessageReceiver>();

    public static SharedMessageDispatcher getInstance(){
        if(null == instance){
            instance = new SharedMessageDispatcher();
        }
        return instance;
    }

    public void addReceiver(IMessageReceiver receiver){
        receivers.add(receiver);
    }

    public void removeReceiver(IMessageReceiver receiver){
        receivers.remove(receiver);
    }

    /**
     * Convenience for messages without a payload: the type is wrapped in a bare GameMessage.
     */
    public void dispatch(String type){
        GameMessage message = new GameMessage(type);
        dispatchCustomMessage(message);
    }

    /**
     * The first receiver to return true ends delivery. A receiver that throws is logged under its
     * class name and the loop moves on, so one failing receiver does not block the rest.
     */
    public void dispatchCustomMessage(IMessage data) {
        for (IMessageReceiver receiver : this.receivers) {
            try {
                if (receiver.handleMessage(data)) break;
            } catch (Exception e) {
                Log.d(receiver.getClass().getName(), (e.getMessage() == null ? "null" : e.getMessage()));
            }
        }
    }
}
