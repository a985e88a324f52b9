/*
 * Hosts a layout that declares the YouTube player fragment, and looks up that child through the
 * child fragment manager so callers can reach it with getPlayerFragment. The lookup runs only when
 * a view is inflated, so getPlayerFragment returns null until onCreateView has run once.
 */
package com.calrelio.amp_library.ui.fragments.youtube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.ui.fragments.app.BaseFragment;

public class YTPlayerFragment extends BaseFragment {
    private final static String TAG = "";

    private YouTubePlayerSupportFragment playerFrag;
    private View view;

    public YTPlayerFragment() {
    }

    private void initilization(View v) {

        // The parameter v is not used; the player is resolved by its layout id through the child
        // fragment manager.
        playerFrag = (YouTubePlayerSupportFragment) getChildFragmentManager()
                .findFragmentById(R.id.youtube_player);
    }

    public static YTPlayerFragment newInstance() {
        YTPlayerFragment fragment = new YTPlayerFragment();

        Bundle b = new Bundle();
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * This is null before the first onCreateView, and onDestroyView does not clear it, so it keeps
     * the previous child until the layout is inflated again.
     */
    public YouTubePlayerSupportFragment getPlayerFragment() {
        return playerFrag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // onDestroyView drops the view, so each new view of the fragment inflates the layout
        // again: only then does the player child fragment declared in it get its view back.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_youtube_player, container, false);
            initilization(view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String screenName() {
        return "";
    }
}
