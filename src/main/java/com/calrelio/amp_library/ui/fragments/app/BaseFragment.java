package com.calrelio.amp_library.ui.fragments.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrelio.amp_library.utils.handlers.AppUtils;
import com.calrelio.amp_library.utils.handlers.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's fragments: their screen name, the status bar colour and the
 * receiver of the video panel's changes.
 */
public abstract class BaseFragment extends Fragment {

    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    public abstract String screenName();

    /**
     * Colours the placeholder view and the window's status bar; overrideColor darkens the colour
     * first.
     */
    public void setColorStatusBar(FrameLayout view, float alpha, int color, boolean overrideColor) {
        int barColor = ColorUtil.adjustAlpha(overrideColor ? ColorUtil.getColorDark(color) : color, alpha);
        if (view != null) {
            view.setBackgroundColor(barColor);
        }
        if (AppUtils.hasLollipop() && getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(barColor);
        }
    }

    /**
     * Registers the receiver for the video panel's changes, once.
     */
    public void registerReciverIfRequired(BroadcastReceiver receiver) {
        if (!receivers.contains(receiver) && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(receiver, new IntentFilter("io.musistream.playyoutubechanged"));
            receivers.add(receiver);
        }
    }

    /**
     * Unregisters a local receiver, whichever way it was registered.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }
}
