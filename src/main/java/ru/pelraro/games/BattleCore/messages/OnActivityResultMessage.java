package ru.pelraro.games.BattleCore.messages;

import android.content.Intent;

/**
 * Carries an activity result to receivers; each receiver ignores request codes it did not start.
 */
public class OnActivityResultMessage extends GameMessage{
    public final static String MESSAGE_TYPE = "OnActivityResultMessage.MESSAGE_TYPE";
    private int requestCode;
    private int resultCode;
    private Intent data;

    public OnActivityResultMessage(int requestCode, int resultCode, Intent data){
        super(MESSAGE_TYPE);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode(){
        return requestCode;
    }

    public int getResultCode(){
        return resultCode;
    }

    public Intent getData(){
        return data;
    }
}
