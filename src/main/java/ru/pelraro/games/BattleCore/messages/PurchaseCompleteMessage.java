/*
 * Message announcing a completed purchase, carrying the MRGSPurchaseItem under its own type
 * constant; receivers compare that type with getType before casting to read the item.
 */
package ru.pelraro.games.BattleCore.messages;

import ru.pelraro.mrgservice.MRGSPurchaseItem;

public class PurchaseCompleteMessage extends GameMessage{
    public final static String MESSAGE_TYPE = "PurchaseCompleteMessage.MESSAGE_TYPE";
    private MRGSPurchaseItem item;

    public PurchaseCompleteMessage(MRGSPurchaseItem item){
        super(MESSAGE_TYPE);
        this.item = item;
    }

    public MRGSPurchaseItem getItem(){
        return item;
    }
}
