/*
 * Forwards a closeable view's close event to the presenter by calling its handleClose method.
 */
package com.my.target.core.views;

import com.my.target.CloseableView;

final class BannerCloseListener implements CloseableView.Listener {
    final BannerPresenter presenter;

    BannerCloseListener(BannerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClose() {
        presenter.handleClose();
    }
}
