/*
 * Base message holding only a type string, fixed at construction; subclasses add payload fields.
 */
package ru.pelraro.games.BattleCore.messages;

public class GameMessage implements IMessage{
    private String type;

    public GameMessage(String type){
        this.type = type;
    }

    @Override
    public String getType(){
        return type;
    }
}
