/*
 * Message carrying the Android Application object under its own type string, so a receiver can
 * match MESSAGE_TYPE and then read the object through getApplication.
 */
package ru.pelraro.games.BattleCore.messages;

import android.app.Application;

public class ApplicationOnCreateMessage extends GameMessage
{
    public final static String MESSAGE_TYPE = "ApplicationOnCreateMessage.MESSAGE_TYPE";
    private android.app.Application application;

    public ApplicationOnCreateMessage(android.app.Application application)
    {
        super( MESSAGE_TYPE );
        this.application = application;
    }

    public Application getApplication()
    {
        return application;
    }
}
