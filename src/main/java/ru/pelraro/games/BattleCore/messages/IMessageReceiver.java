/*
 * Receiver contract: returning true from handleMessage stops SharedMessageDispatcher from passing
 * the message to later receivers.
 */
package ru.pelraro.games.BattleCore.messages;

public interface IMessageReceiver {
    public boolean handleMessage(IMessage message);
}
