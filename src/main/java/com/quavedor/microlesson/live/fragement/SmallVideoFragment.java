/*
 * Shows the Player's video in a small surface inflated from its own layout. The flow matches the
 * large-video fragment: playVideo binds the surface from onCreateView and again from
 * setVideoViewVisible, and a tap goes through onClick to enlargeVideoScreen. Only the one-argument
 * constructor supplies a Player.
 */
package com.quavedor.microlesson.live.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.player.Player;
import com.gensee.view.GSVideoView;
import com.quavedor.microlesson.R;

/**
 * Hosts the small video surface. The Player comes in through the constructor and is bound to this
 * fragment's view once the view is created and again each time it is shown.
 */
public class SmallVideoFragment extends Fragment implements View.OnClickListener {

    private GSVideoView mGSVideoView;
    private Player mPlayer;
    private View mView;

    public SmallVideoFragment(){
    }

    public SmallVideoFragment(Player mPlayer){
        this.mPlayer = mPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null parent leaves the view unattached here; the fragment manager attaches the
        // returned view.
        mView = inflater.inflate(R.layout.fragment_small_video, null);
        mGSVideoView = (GSVideoView)mView.findViewById(R.id.imvideoview);
        mGSVideoView.setOnClickListener(this);
        playVideo();
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imvideoview:
                enlargeVideoScreen();
                break;
            default:
                break;
        }
    }

    /**
     * 播放视频
     */
    private void playVideo(){
        // Without a Player the view is still built, but the surface stays unbound.
        if (mPlayer != null){
            mPlayer.setGSVideoView(mGSVideoView);
        }
    }

    private void enlargeVideoScreen(){

    }

    public void setVideoViewVisible(boolean isvisible){
        // Calls made while the fragment is not attached to an activity are ignored.
        if (isAdded()){
            if (isvisible){
                mGSVideoView.setVisibility(View.VISIBLE);
                // Showing the surface hands it to the Player again.
                playVideo();
            }else {
                mGSVideoView.setVisibility(View.GONE);
            }
        }
    }
}
