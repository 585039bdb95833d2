/*
 * Message that hands an instance-state Bundle to receivers under its own type constant, so each
 * receiver can read or write it through getOutState.
 */
package ru.pelraro.games.BattleCore.messages;

import android.os.Bundle;

public class SaveInstanceStateMessage extends GameMessage{
    public final static String MESSAGE_TYPE = "SaveInstanceStateMessage.MESSAGE_TYPE";
    private Bundle outState;

    public SaveInstanceStateMessage(Bundle outState){
        super(MESSAGE_TYPE);
        this.outState = outState;
    }

    public Bundle getOutState(){
        return outState;
    }
}
