package com.my.target;

class ActivatedCallback implements PressLayout.PressHandler.Callback {

    final PressLayout owner;

    ActivatedCallback(PressLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onActivated() {
        // Only sets the flag; nothing here clears it again.
        owner.activated = true;
    }

}
