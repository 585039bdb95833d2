package ru.pelraro.mrgservice.advertising;

import android.app.DialogFragment;

/**
 * Base of the campaign screens: a framework dialog fragment shown on the host activity's fragment
 * manager.
 */
public abstract class AdsBaseFragment extends DialogFragment {
}
