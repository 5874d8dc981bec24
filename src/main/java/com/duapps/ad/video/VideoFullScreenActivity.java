package com.duapps.ad.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duapps.ad.R;
import com.duapps.ad.video.channel.AdQueue;
import com.duapps.ad.video.entity.VideoAdEntity;
import com.duapps.ad.video.util.EventCenter;
import com.duapps.ad.video.util.Logger;

/**
 * Plays a downloaded video ad full screen. Extras: "adData", the ad's cache key in {@link AdQueue};
 * "FORCE_WATCHING", whether the ad can be closed only once the video has ended.
 */
public class VideoFullScreenActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = VideoFullScreenActivity.class.getSimpleName();
    private static final long PROGRESS_INTERVAL = 250;

    private final Handler handler = new Handler();
    private VideoAdEntity ad;
    private MediaPlayer player;
    private View closeButton;
    private boolean forceWatching;
    private boolean prepared;
    private boolean completed;
    private boolean loadSucceed;
    private boolean playError;
    private int nextQuarter = 1;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int duration = player.getDuration();
            int position = player.getCurrentPosition();
            while (duration > 0 && nextQuarter < 4 && position * 4L >= (long) duration * nextQuarter) {
                EventCenter.EventData data = eventData();
                data.progress = nextQuarter * 0.25F;
                data.position = position;
                data.duration = duration;
                EventCenter.instance.post(65283, "PKP", data);
                nextQuarter++;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = AdQueue.getInstance().peek(getIntent().getStringExtra("adData"));
        if (ad == null) {
            Logger.log(TAG, "no video ad to play");
            finish();
            return;
        }
        forceWatching = getIntent().getBooleanExtra("FORCE_WATCHING", false);
        setContentView(R.layout.du_video_full_screen);
        ((TextView) findViewById(R.id.video_title)).setText(ad.adTitle);
        Button cta = (Button) findViewById(R.id.video_cta);
        if (!TextUtils.isEmpty(ad.callToAction)) {
            cta.setText(ad.callToAction);
        }
        ad.registerView(cta, new VideoAdEntity.OnClickCallback() {
            @Override
            public void onClick() {
                post("RVC", "RVCC");
            }
        });
        closeButton = findViewById(R.id.video_close);
        closeButton.setVisibility(forceWatching ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.video_surface)).getHolder().addCallback(this);
        post("RAC", "RAC");

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(ad.getVideoPath());
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "cannot play " + ad.getVideoPath(), e);
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private EventCenter.EventData eventData() {
        EventCenter.EventData data = new EventCenter.EventData();
        data.adData = ad;
        data.loadSucceed = loadSucceed;
        data.playError = playError;
        return data;
    }

    /** Posts an event of the ad (65281) and its report (65283). */
    private void post(String adEvent, String reportEvent) {
        EventCenter.instance.post(65281, adEvent, ad);
        EventCenter.instance.post(65283, reportEvent, eventData());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loadSucceed = true;
        mp.start();
        post("RVS", "RVS");
        handler.post(progressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (!completed && !playError) {
            completed = true;
            post("RVE", "RVE");
        }
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log(TAG, "video error " + what + "/" + extra);
        handler.removeCallbacks(progressTask);
        playError = true;
        closeButton.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!forceWatching || completed || playError) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (prepared && !completed && !playError && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressTask);
        if (ad != null) {
            player.release();
            EventCenter.instance.post(65281, "RAD", ad);
            ad.destroy();
        }
    }
}
