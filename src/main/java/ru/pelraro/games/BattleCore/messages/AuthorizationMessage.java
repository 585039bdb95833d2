/*
 * Message of type CoreMessageType.AUTHORIZATION carrying an integer game id that receivers read
 * after matching the type.
 */
package ru.pelraro.games.BattleCore.messages;

public class AuthorizationMessage extends GameMessage{
    private int gameId;

    public AuthorizationMessage(int gameId){
        super(CoreMessageType.AUTHORIZATION);
        this.gameId = gameId;
    }

    public int getGameId(){
        return gameId;
    }
}
