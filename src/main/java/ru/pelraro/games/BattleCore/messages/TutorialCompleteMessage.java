/*
 * Payload-free message that FBTrackingModule answers by logging a tutorial-completion event.
 */
package ru.pelraro.games.BattleCore.messages;

public class TutorialCompleteMessage extends GameMessage{
    public static String MESSAGE_TYPE = "TutorialCompleteMessage.MESSAGE_TYPE";

    public  TutorialCompleteMessage(){
        super(MESSAGE_TYPE);
    }
}
