/*
 * Renders a shared document in a GSDocView and supplies the bitmaps the SDK uses to draw freepen
 * and pointer annotations. The Player given to the constructor must be non-null before the view is
 * created, because playDoc runs from onCreateView and binds the doc view to it with no null check.
 * setVideoViewVisible toggles the document view rather than a video surface.
 */
package com.quavedor.microlesson.live.fragement;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.GSDocView;
import com.gensee.player.Player;
import com.gensee.view.GSVideoView;
import com.quavedor.microlesson.R;

/**
 * Suppresses the lint check that a fragment must keep a public no-argument constructor, which this
 * class lacks since its only constructor takes a Player.
 */
@SuppressLint("ValidFragment")
public class DocumentFragment extends Fragment implements View.OnClickListener {

    private GSDocView mGlDocView;
    private View mView;
    private GSVideoView mGSVideoView;
    private Player mPlayer;

    public DocumentFragment(Player mPlayer){
        this.mPlayer = mPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.imviedo, null);
        mGlDocView = (GSDocView)mView.findViewById(R.id.imGlDocView);

        playDoc();

        return mView;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void onVideoBegin(){
    }


    /**
     * 播放文档
     */
    private void playDoc(){
        // A null Player throws here, during view creation.
        mPlayer.setGSDocView(mGlDocView);
        // These are static setters on the SDK annotation classes rather than calls on this doc
        // view, and each one decodes its bitmap from resources again; getResources works here
        // because the fragment is attached while onCreateView runs.
        AnnoFreepenEx.setFreepenExDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.freepen_ex)));
        AnnoPointerEx.setPointerCircleDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.anno_pointer)));
        AnnoPointerEx.setPointerCrossDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.anno_arrow)));
    }

    /**
     * 放大视频窗口
     */
    private void enlargeVideoScreen(){
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)mGSVideoView.getLayoutParams();
        rl.leftMargin = -mGSVideoView.getWidth();
        mGSVideoView.setLayoutParams(rl);
        mGSVideoView.requestLayout();
    }

    /**
     * With flag true the left margin becomes minus the view's width, so a 320-pixel-wide view gets
     * leftMargin -320 and slides fully off the left edge; with false the margin returns to 0.
     */
    public void hide(boolean flag){
        if (mGSVideoView == null){
            return;
        }
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)mGSVideoView.getLayoutParams();
        // This fragment's layout has no video view, so the lines below are not reached.
        rl.leftMargin = flag ? -mGSVideoView.getWidth():0;
        mGSVideoView.setLayoutParams(rl);
    }

    public void setVideoViewVisible(boolean isvisible){
        // Calls made while detached are ignored, and the Player binding stays as it is whether the
        // document is shown or hidden.
        if (isAdded()){
            if (isvisible){
                mGlDocView.setVisibility(View.VISIBLE);
            }else {
                mGlDocView.setVisibility(View.GONE);
            }
        }
    }
}
