package com.my.target;

class FlagSettingCallback implements GestureLayout.GestureHandler.Callback {

    final GestureLayout owner;

    FlagSettingCallback(GestureLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onGesture() {
        // Only sets the flag; nothing here clears it again.
        owner.gestureHandled = true;
    }

}
