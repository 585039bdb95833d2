/*
 * Exercises the promo card views with slot 1005's banner and its three cards. setUp loads the
 * banner and puts an empty FrameLayout into a started activity. Each test adds a view there and
 * sizes it with layout. It then looks inside the view with find and showsText, taps with tap, and
 * reads what the Events listener recorded, with count tallying log entries.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.core.models.banners.AdBannerData;
import com.my.target.core.models.banners.CarouselCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/**
 * The promo card views shown from the ad server stand-in's promo banner (slot 1005, three cards).
 */
@RunWith(RobolectricTestRunner.class)
public class PromoCardViewsTest {

    private AdBannerData banner;
    private FrameLayout screen;
    /**
     * Shared listener; JUnit makes a new test instance per test, so each test starts with empty
     * lists.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        AdServer.start();
        banner = (AdBannerData) AdExample.load(BannerLoader.create(AdConfig.newConfig(1005, "promo")),
                RuntimeEnvironment.getApplication()).getBanner();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
    }

    /**
     * Attaches the view at the given size, with title and banner as the click area. The listener
     * is set first, so any report during the first layout reaches Events.
     */
    private void show(InterstitialPromoLayout view, int width, int height) {
        view.setInterstitialPromoViewListener(events);
        view.setBanner(banner);
        view.setClickArea(new ClickArea(ClickArea.TITLE | ClickArea.BANNER));
        screen.addView(view, new FrameLayout.LayoutParams(width, height));
        layout(view, width, height);
    }

    /**
     * Measures with EXACTLY specs and lays out at the given size. It then idles the main looper so
     * work the view posted, such as shown-card reports, runs before the asserts.
     */
    private static void layout(View view, int width, int height) {
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first with the root first: returns the first view of the type in child order, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True when a visible TextView anywhere in the subtree has exactly the given text.
     */
    private static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A down, then an up 50 ms later, at (1,1) in the view's own coordinates, dispatched straight
     * to the view rather than through its parent.
     */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Shows the banner's header and cards, reports shown cards, card clicks, close and sound. */
    @Test
    public void cardBannerViewShowsTheBannerAndReports() {
        CardBannerView view = new CardBannerView(screen.getContext());
        show(view, 720, 1280);
        assertTrue(showsText(view, "Battle Heroes"));
        assertTrue(showsText(view, "example.com, 12+"));
        PromoCardRecyclerView row = find(view, PromoCardRecyclerView.class);
        // All three cards are laid out as children, each narrower than the screen.
        assertEquals(3, row.getChildCount());
        int cardWidth = row.getChildAt(0).getWidth();
        assertTrue(cardWidth > 0 && cardWidth < 720);
        assertTrue(showsText(row, "Knights"));
        // The first report starts with card-1; the latest one lists as many cards as the view says
        // are showing.
        assertEquals("card-1", events.shown.get(0).get(0).getId());
        assertEquals(events.shown.get(events.shown.size() - 1).size(), view.getNumbersOfCurrentShowingCards().length);

        tap(find(row.getChildAt(0), SmartImageView.class));
        assertEquals("card-1", events.selected.get(0).getId());

        // After startVideo the close button must be visible.
        view.startVideo();
        assertEquals(View.VISIBLE, view.getCloseButton().getVisibility());
        view.getCloseButton().performClick();
        view.getSoundButton().performClick();
        // Events logs close from onDismiss and sound from onComplete, so those are the callbacks
        // the two buttons must reach.
        assertTrue(events.log.contains("close") && events.log.contains("sound"));

        // the title is in the click area, the disclaimer is not
        tap(find(view, TextView.class));
        // The first TextView found is the title; Events logs adClick from onCloseClick, and
        // exactly one entry is expected.
        assertEquals(1, count("adClick"));
    }

    /** The card row scrolls and reports the cards that are in view once it comes to rest. */
    @Test
    public void cardRowScrollsAndReportsVisibleCards() {
        SimpleCardPromoView view = new SimpleCardPromoView(screen.getContext());
        show(view, 720, 1280);
        SimpleCardRecyclerView row = find(view, SimpleCardRecyclerView.class);
        assertEquals(3, row.getChildCount());
        int before = events.shown.size();
        // A scroll far past the content clamps at the end, so the last card comes into view.
        row.scrollBy(10000, 0);
        // Laying out again and idling lets the row settle and post its report.
        layout(view, 720, 1280);
        List<CarouselCard> last = events.shown.get(events.shown.size() - 1);
        assertTrue(events.shown.size() > before);
        assertEquals("card-3", last.get(last.size() - 1).getId());
        // The first showing index is above 0 because the first card scrolled out of view.
        assertTrue(view.getNumbersOfCurrentShowingCards()[0] > 0);
        tap(row.getChildAt(2));
        assertEquals("card-3", events.selected.get(0).getId());
    }

    /** CardPromoView: cards on top, a CTA that clicks when it is in the click area. */
    @Test
    public void cardPromoViewShowsCtaAndCards() {
        CardPromoView view = new CardPromoView(screen.getContext());
        view.setInterstitialPromoViewListener(events);
        view.setBanner(banner);
        view.setClickArea(new ClickArea(ClickArea.CTA));
        screen.addView(view);
        // Laid out at 1280x720, a landscape size.
        layout(view, 1280, 720);
        assertTrue(showsText(view, "Install"));
        assertTrue(showsText(view, "Gather your squad and win., Strategy"));
        assertEquals(3, find(view, PromoCardsView.class).getChildCount());
        assertTrue(view.getNumbersOfCurrentShowingCards().length > 0);
        // The first Button in the tree is the CTA; with ClickArea.CTA its click is reported once.
        find(view, android.widget.Button.class).performClick();
        assertEquals(1, count("adClick"));

        // with the whole view as click area, the CTA clicks too
        CardPromoView whole = new CardPromoView(screen.getContext());
        // This view is never added or laid out, yet its CTA click is still reported; the count is
        // cumulative, hence 2.
        whole.setInterstitialPromoViewListener(events);
        whole.setBanner(banner);
        whole.setClickArea(new ClickArea(ClickArea.ALL));
        find(whole, android.widget.Button.class).performClick();
        assertEquals(2, count("adClick"));
    }

    /** A card reports taps on the parts in its click area only. */
    @Test
    public void cardClicksFollowItsClickArea() {
        PromoCardLayout card = new PromoCardLayout(screen.getContext());
        List<View> clicked = new ArrayList<>();
        // clicked::add receives each view the card reports.
        card.setClickArea(clicked::add, new ClickArea(ClickArea.CTA));
        tap(card.getTitleTextView());
        tap(card.getCtaButtonView());
        // The title tap adds nothing, and the single entry is the CTA view itself, checked by
        // identity.
        assertEquals(1, clicked.size());
        assertSame(card.getCtaButtonView(), clicked.get(0));
    }

    /** PromoCardSwitcher shows the grid in portrait and the card view in landscape. */
    @Test
    public void switcherFollowsOrientation() {
        PromoCardSwitcher view = new PromoCardSwitcher(screen.getContext());
        show(view, 720, 1280);
        // assertSame on the class demands exactly GridPromoView, not a subclass.
        assertSame(GridPromoView.class, view.getChildAt(0).getClass());
        assertEquals(3, view.getNumbersOfCurrentShowingCards().length);
        assertEquals(3, events.shown.get(0).size());
        // Laid out again in landscape, the switcher swaps its child so only a CardPromoView
        // remains.
        layout(view, 1280, 720);
        assertEquals(1, view.getChildCount());
        assertSame(CardPromoView.class, view.getChildAt(0).getClass());
        view.startVideo();
        // startVideo on the switcher must reach the inner CardPromoView's close button.
        assertEquals(View.VISIBLE, find(view, CardPromoView.class).getCloseButton().getVisibility());
    }

    /**
     * Counts the log entries equal to event; 0 when there are none.
     */
    private int count(String event) {
        int n = 0;
        for (String e : events.log) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    /**
     * Listener that keeps what the views report: the card list of each shown report, the selected
     * cards, and a string log of some callbacks. onShow, onBannersLoaded, onVideoStopped,
     * onVideoPaused and onAudioFocusChange record nothing.
     */
    static final class Events implements InterstitialPromoLayout.InterstitialPromoViewListener {
        final List<String> log = new ArrayList<>();
        final List<List<CarouselCard>> shown = new ArrayList<>();
        final List<CarouselCard> selected = new ArrayList<>();

        @Override
        public void onCardsShown(List<CarouselCard> cards) {
            // The list is stored as passed, without a copy.
            shown.add(cards);
        }

        @Override
        public void onBannerSelected(CarouselCard banner) {
            selected.add(banner);
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onComplete() {
            log.add("sound");
        }

        @Override
        public void onCloseClick() {
            log.add("adClick");
        }

        @Override
        public void onSoundChanged(boolean isSoundEnabled) {
            log.add("soundChanged");
        }

        @Override
        public void onDismiss() {
            log.add("close");
        }

        @Override
        public void onBannersLoaded(List<CarouselCard> banners) {
        }

        @Override
        public void onVideoStopped() {
        }

        @Override
        public void onVideoPaused() {
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }
}
