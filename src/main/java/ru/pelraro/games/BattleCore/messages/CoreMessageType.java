/*
 * String constants naming core message types, which receivers compare with equals against getType;
 * SharedMessageDispatcher.dispatch sends one as a plain GameMessage. Each value is prefixed with
 * the class name, which keeps it distinct from the type strings of other message classes.
 */
package ru.pelraro.games.BattleCore.messages;

public class CoreMessageType {
    public static final String AUTHORIZATION = "CoreMessageType.AUTHORIZATION";
    public static final String USER_REGISTERED = "CoreMessageType.USER_REGISTERED";
    public static final String ON_STOP = "CoreMessageType.ON_STOP";
    public static final String ON_START = "CoreMessageType.ON_START";
    public static final String ON_PAUSE = "CoreMessageType.ON_PAUSE";
    public static final String ON_RESUME = "CoreMessageType.ON_RESUME";
    public static final String ON_DESTROY = "CoreMessageType.ON_DESTROY";
    public static final String INIT_FRAMEWORKS = "CoreMessageType.INIT_FRAMEWORKS";
}
