/*
 * Gesture callback whose only effect is setting the owning GestureLayout's gestureHandled flag to
 * true.
 */
package com.my.target;

class ActivatedCallback implements GestureLayout.GestureHandler.Callback {

    final GestureLayout owner;

    ActivatedCallback(GestureLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onGesture() {
        owner.gestureHandled = true;
    }

}
