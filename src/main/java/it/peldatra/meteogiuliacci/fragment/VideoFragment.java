/*
 * Plays a video from the app's raw resources, named by the chiaveVideo argument, in a full-screen
 * dialog without a title bar. The dialog closes itself when no such resource exists, when playback
 * completes, when the player reports an error, or when the close button is tapped.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.VideoView;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.tools.Ids;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.video_fragment)
public class VideoFragment extends DialogFragment {

    @ViewById(R.id.video)
    VideoView video;

    @FragmentArg
    String chiaveVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is created, so the full-screen theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Click(R.id.close_video)
    public void onClick() {
        // Stops playback before dismissing, so the player does not keep running behind the closing
        // dialog.
        if (video!=null)
            video.stopPlayback();
        dismiss();
    }

    @AfterViews
    void viewInjected(){
        Log.d(Ids.LOG_TAG, "RESOURCE VIDEO: "+chiaveVideo);
        // getIdentifier returns 0 when no raw resource has that name, so a 0 result closes the
        // dialog immediately.
        int res = checkVideoExistence(chiaveVideo);
        if (res==0){
            Log.d(Ids.LOG_TAG,"START NO VIDEO: ");
            dismiss();
        }else {
            String uri = "android.resource://" + getActivity().getPackageName() + "/" + res;
            video.setVideoURI(Uri.parse(uri));
            // Playback starts only after the player has prepared the source.
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(Ids.LOG_TAG, "PREPARED VIDEO");
                    video.start();
                }
            });
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    dismiss();
                }
            });
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(Ids.LOG_TAG, "ERRORE VIDEO");
                    video.stopPlayback();
                    dismiss();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and dismiss a second time.
                    return true;
                }
            });
        }
    }

    /**
     * Restituisce l'id del rosource, se esiste, cercandola nel modulo app.
     */
    private int checkVideoExistence(String nameResources) {
        // Looks the name up among resources of type raw in this app's package.
        return getResources().getIdentifier(nameResources, "raw",
                getActivity().getPackageName());
    }
}
