package com.my.target;

/**
 * Reports the visible cards after each layout pass of the card row, unless it is still scrolling.
 */
final class ScrollStateListener implements ScrollNotifyLayoutManager.OnScrollIdleListener {
    final CardRecyclerView owner;

    ScrollStateListener(CardRecyclerView owner) {
        this.owner = owner;
    }

    @Override
    public void onIdle() {
        if (!owner.isScrolling) {
            owner.notifyVisibleCards();
        }
    }
}
