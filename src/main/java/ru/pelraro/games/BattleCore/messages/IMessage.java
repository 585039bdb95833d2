/*
 * Contract for everything the dispatcher delivers: a type string that receivers match on.
 */
package ru.pelraro.games.BattleCore.messages;

public interface IMessage {
    public String getType();
}
