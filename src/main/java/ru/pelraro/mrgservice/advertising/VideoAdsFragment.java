/*
 * Shows a video advertisement in a dialog, with an image banner, a spinner, a mute button and a
 * close button that carries a progress ring. The fragment only builds and wires the views. Each
 * click, video touch, back press, pause, resume and media-player event is forwarded to a
 * VideoAdsController, and the controller drives the screen back through the public show, hide and
 * set methods. The controller is created in onCreate from the fragment arguments, so it exists
 * before onCreateView wires the views and calls onViewCreated. On Android P and later, the close,
 * progress and mute views are shifted clear of a display cutout once each.
 */
package ru.pelraro.mrgservice.advertising;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.pelraro.mrgservice.advertising.controllers.VideoAdsController;

public class VideoAdsFragment extends AdsBaseFragment {
    /**
     * View references are assigned once in setupView. The public show, hide and set methods use
     * them without null checks, so they may only be called after onCreateView.
     */
    private VideoView    videoView;
    private ImageView    imageView;
    private TextView     closeButton;
    private ProgressBar  progressBar;
    private ProgressBar  closeProgress;
    private ImageButton  muteButton;

    private VideoAdsController controller;

    /**
     * Hides the status and navigation bars and lays content out behind them. On KitKat and later
     * the immersive-sticky flag is added, so bars revealed by a swipe hide again; on Jelly Bean
     * only the fullscreen flag is added. It works on the dialog's window, so getDialog() must not
     * be null.
     */
    private void setFullScreenMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final int adjustmentValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                : View.SYSTEM_UI_FLAG_FULLSCREEN;
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        adjustmentValue;
            getDialog().getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    private void setupCloseButton(TextView closeButton, ProgressBar closeProgress) {
        // Starts in the countdown style, with a plain backing and a visible ring. It reads the
        // closeButton and closeProgress fields, which setupView assigns before calling here, so
        // the fields and the parameters are the same views.
        setCloseButtonCleanBackground();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCloseButtonClick();
            }
        });

        // Cutout listeners are only registered on P and later. Each one returns the insets it
        // received, so later views still get them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeButton.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    updatePosition(v, insets);
                    return insets;
                }
            });

            closeProgress.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    updatePosition(v, insets);
                    return insets;
                }
            });
        }
    }

    private void setupImageView(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onImageClick();
            }
        });
    }

    private void setupMuteButton(ImageButton muteButton) {
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onMuteButtonClick();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            muteButton.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    updatePosition(v, insets);
                    return insets;
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupVideoView(VideoView videoView) {
        // Only ACTION_DOWN reaches the controller, which gives one call per touch rather than one
        // per move or up event. Returning true consumes the down, and all other actions return
        // false.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    controller.onVideoTouch();
                    return true;
                }

                return false;
            }
        });

        // The completion and prepared callbacks pass the MediaPlayer itself to the controller.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                controller.onVideoComplete(mp);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                controller.onVideoPrepared(mp);
            }
        });
    }

    private View setupView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.video_ads, container, false);

        videoView = root.findViewById(R.id.video);
        imageView = root.findViewById(R.id.image);
        closeButton = root.findViewById(R.id.close_button);
        progressBar = root.findViewById(R.id.progress_bar);
        closeProgress = root.findViewById(R.id.close_progress);
        muteButton = root.findViewById(R.id.mute_button);

        // This must run after every findViewById above. setupCloseButton reads fields rather than
        // only its arguments, so calling it earlier would hit null fields.
        setupVideoView(videoView);
        setupImageView(imageView);
        setupCloseButton(closeButton, closeProgress);
        setupMuteButton(muteButton);

        // Re-applies the system UI flags on every window focus change, whether focus was gained or
        // lost, so full-screen mode comes back after the window regains focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            root.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    setFullScreenMode();
                }
            });
        }

        return root;
    }

    /**
     * Adds the cutout safe insets to a view's FrameLayout margins once per view. The Boolean tag
     * marks a view as already shifted, so later inset passes do not add the margins again. The
     * left and right margins each get the sum of both side insets, which keeps the view symmetric:
     * a 90 px left inset and 0 on the right add 90 to both. The view must have
     * FrameLayout.LayoutParams, or the cast throws.
     */
    private void updatePosition(View view, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && insets.getDisplayCutout() != null
                && view.getTag() == null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin += insets.getDisplayCutout().getSafeInsetLeft()
                    + insets.getDisplayCutout().getSafeInsetRight();
            layoutParams.rightMargin += insets.getDisplayCutout().getSafeInsetRight()
                    + insets.getDisplayCutout().getSafeInsetLeft();
            layoutParams.topMargin += insets.getDisplayCutout().getSafeInsetTop();
            layoutParams.bottomMargin += insets.getDisplayCutout().getSafeInsetBottom();
            view.setTag(true);
            view.setLayoutParams(layoutParams);
            view.requestLayout();
            insets.consumeDisplayCutout();
        }
    }

    /**
     * The hide methods use INVISIBLE, which keeps the view's layout slot so nothing else moves.
     * Only hideProgressBar uses GONE.
     */
    public void hideCloseButton() {
        closeButton.setVisibility(View.INVISIBLE);
    }

    public void hideImageBanner() {
        imageView.setVisibility(View.INVISIBLE);
    }

    public void hideMuteButton() {
        muteButton.setVisibility(View.INVISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void hideVideoView() {
        // Fades the video out over 20 ms and sets GONE only in the end listener. Alpha stays at 0
        // afterwards.
        videoView.animate().alpha(0f).setDuration(20).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                videoView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The controller is built here rather than in onCreateView, so it exists before any view
        // listener or the dialog's back handler can call it.
        controller = new VideoAdsController(this, args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides back so a back press goes to the controller instead of dismissing the dialog
        // directly. The controller decides whether to close.
        return new Dialog(getActivity(), R.style.NotTranslucentTheme) {
            @Override
            public void onBackPressed() {
                controller.onBackPressed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = setupView(inflater, container);
        // Runs after all views and listeners exist, so the controller can call the show, hide and
        // set methods right away.
        controller.onViewCreated();
        return root;
    }

    @Override
    public void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        controller.onResume();
        super.onResume();
    }

    public void setCloseButtonBackground() {
        // Final close look: it clears the countdown text, swaps in the close icon and hides the
        // ring, leaving only the icon.
        VectorDrawableCompat background = VectorDrawableCompat.create(getResources(), R.drawable.ic_banner_close, null);
        closeButton.setText("");
        closeButton.setBackground(background);
        closeProgress.setVisibility(View.INVISIBLE);
    }

    public void setCloseButtonCleanBackground() {
        // Countdown look: a plain backing drawable with the progress ring shown over it. The text
        // is left for setCloseButtonText.
        VectorDrawableCompat background = VectorDrawableCompat.create(getResources(), R.drawable.ic_close_back, null);

        closeButton.setBackground(background);
        closeProgress.setVisibility(View.VISIBLE);
    }

    public void setCloseButtonProgress(int progress) {
        // ProgressBar clamps the value to the range 0 to its max.
        closeProgress.setProgress(progress);
    }

    public void setCloseButtonText(String text) {
        closeButton.setText(text);
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public void showImageAdDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void showImageBanner() {
        imageView.setVisibility(View.VISIBLE);
    }

    public void showMuteButton() {
        muteButton.setVisibility(View.VISIBLE);
    }

    public void showMutedButton() {
        // Only the icon changes here. No audio setting is touched.
        VectorDrawableCompat muteDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_banner_sound_off, null);
        muteButton.setImageDrawable(muteDrawable);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showUnmutedButton() {
        VectorDrawableCompat muteDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_banner_sound_on, null);
        muteButton.setImageDrawable(muteDrawable);
    }

    public void showVideoAdFromPath(String path) {
        // Sets the source only. Readiness comes back through the prepared listener that
        // setupVideoView registers.
        videoView.setVideoPath(path);
    }

    public void showVideoView() {
        videoView.setVisibility(View.VISIBLE);
    }
}
