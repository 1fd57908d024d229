/*
 * Plays a video in ExoPlayer for a title and URI taken from the launching intent, and remembers
 * how far the viewer got in a PlaybackPositionStore keyed by title. onCreate builds the player,
 * track selector, views and dialogs, then picks the media from the intent and calls playMedia,
 * which loads the item, asks whether to resume and starts fetching the next episode's link. A
 * player listener turns seeks, READY states and track changes into position saves, pending seeks
 * and rebuilt audio and subtitle lists, which the dialogs and buttons read. savePositionAndRelease
 * runs on back, pause and destroy, and onPause also finishes the activity.
 */
package com.evvonia.torrentium;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegLibrary;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.evvonia.torrentium.Utils.TorrentInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.DebridTorrentHandler;
import unnamed.DialogHelper;
import unnamed.EpisodeEvent;
import unnamed.EventTracker;
import unnamed.PlaybackAnalytics;
import unnamed.PlaybackPositionStore;
import unnamed.TorrentMetadataResolver;
import unnamed.TorrentParser;
import unnamed.TorrentiumUtils;

public class PlayerActivity extends BaseActivity {

    private PlayerView playerView;
    private ExoPlayer player;
    /**
     * Position in milliseconds waiting to be applied once the player reports READY; -1 means no
     * seek is pending. The resume dialog's Continue button sets it, and it is cleared after the
     * seek.
     */
    private long pendingSeekMs = -1;

    private Context appContext;
    private ImageButton subtitlesButton;
    private ImageButton audioButton;
    private TextView mediaTitleView;
    private TextView clockView;
    /**
     * The running hide timer of the overlay label, kept so a new message can cancel it and get its
     * own full two seconds.
     */
    private CountDownTimer overlayTimer;
    /**
     * Shared overlay label for both scale mode names and seek step messages.
     */
    private TextView scaleModeView;
    private String videoUri = "";
    private String videoTitle = "";
    /**
     * Optional subtitle file from the intent's "sub" extra. playMedia attaches it to the next item
     * it builds and then empties it, so it only applies to the first video.
     */
    private String subtitleUri = "";
    /**
     * Audio formats of the current media, rebuilt by applyTracks with a null at position 0 for the
     * Deactivate entry. It is created in onCreate after the listener is attached but before any
     * media is prepared.
     */
    private List<Format> audioFormats;
    /**
     * Position in audioFormats of the track the player has selected, 0 when none is; used as the
     * checked entry of the audio dialog.
     */
    private int selectedAudioIndex = -1;
    private List<Format> subtitleFormats;
    private int selectedSubtitleIndex = -1;
    private DialogHelper audioDialog;
    private DialogHelper subtitleDialog;
    /**
     * Resize modes stepped through by cycleScaleMode. scaleModeIndex indexes both this array and
     * the label array built there, so both need the same length.
     */
    private int[] scaleModes = new int[]{
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    };
    /**
     * Current position in scaleModes. onCreate never applies it, so the first DPAD down press
     * moves straight to index 1.
     */
    private int scaleModeIndex = 0;
    /**
     * Seek step in seconds shown in the overlay after a DPAD right press. Each press sets it to
     * 20, and it is reset to 0 when the overlay hides.
     */
    private int forwardStepSeconds = 0;
    private int rewindStepSeconds = 0;
    private TorrentInfo torrentInfo;
    /**
     * File number handed to the next-episode loader, taken from the intent's zero-based "index"
     * plus one; -1 when the media is not from a TV show torrent. onLink advances it after each
     * link is ready.
     */
    private int episodeIndex = -1;
    private int maxEpisodeIndex = -1;
    private Button nextEpisodeButton;
    private DebridTorrentHandler nextEpisodeLoader;
    /**
     * Direct link of the next file. It stays empty until the loader's onLink sets it, and the
     * click handler ignores clicks while it is empty.
     */
    private String nextEpisodeUri;
    private DefaultTrackSelector trackSelector;
    private PlaybackAnalytics analytics;
    private EventTracker helpTips;
    /**
     * Holds saved positions keyed by videoTitle. It is loaded once in onCreate before the first
     * playMedia call, since playMedia queries it.
     */
    private PlaybackPositionStore positionStore;
    private DialogHelper seekReminderDialog;
    private boolean seekRestored = false;

    /** The index of the player's text renderer, which the subtitle dialog turns off and on. */
    private int textRendererIndex() {
        // Scans renderer indexes upward from 0 and returns the first whose type is text. The
        // result is a renderer index for setRendererDisabled, not a track type, and it depends on
        // the renderers the factory in onCreate supplies.
        int index = 0;
        while (player.getRendererType(index) != C.TRACK_TYPE_TEXT) index++;
        return index;
    }

    /**
     * Populates the next-episode button with the next file in the playing torrent,
     * or hides the button entirely when there is nothing left to play.
     */
    private void updateNextEpisode() {
        // Runs on every playMedia call, so the previous file's button state is cleared first: no
        // link, dimmed, default label, hidden.
        nextEpisodeUri = "";
        nextEpisodeButton.setAlpha(dimmedAlpha);
        nextEpisodeButton.setText(getString(R.string.next_episode));
        nextEpisodeButton.setVisibility(View.INVISIBLE);

        // maxEpisodeIndex is -1 unless the torrent is a TV show. Files are numbered from 1 to the
        // file count, maxEpisodeIndex: there is no next file once episodeIndex passes it, nor when
        // the playing file is unknown ("index" -1 makes episodeIndex 0).
        if (maxEpisodeIndex == -1 || episodeIndex > maxEpisodeIndex || episodeIndex < 1) return;
        if (torrentInfo == null || torrentInfo.path.isEmpty()) return;

        TorrentiumUtils.printDisabledLogBanner("PLAYER next episode " + torrentInfo.path + " " + episodeIndex + "/" + maxEpisodeIndex);

        nextEpisodeUri = "";
        // Visible but dimmed: the button shows progress while the loader works and only becomes
        // clickable in onLink.
        nextEpisodeButton.setVisibility(View.VISIBLE);

        // A new loader is created on each call, and its callbacks update the button and
        // episodeIndex.
        nextEpisodeLoader = new DebridTorrentHandler(this, new DebridTorrentHandler.ProgressListener() {
            @Override
            public void onStatus(int code) {
                // Status 2 is only logged; other codes are ignored.
                if(code == 2) {
                    TorrentiumUtils.printDisabledLogBanner("PLAYER prepare next episode ");
                }
            }

            @Override
            public void onLink(String directUrl) {
                TorrentiumUtils.printDisabledLogBanner("PLAYER next episode ready");
                // Example: with "index" 2 and "maxIndex" 5, episodeIndex starts at 3 and that file
                // is requested. onLink makes it 4, and a click plays the link, whose playMedia
                // call requests 4 through this method. After the link requested with 5 arrives,
                // episodeIndex is 6, so the next call fails the range check and leaves the button
                // hidden.
                nextEpisodeUri = directUrl;
                nextEpisodeButton.setAlpha(opaqueAlpha);
                episodeIndex++;
            }

            @Override
            public void onProgress(int percent, String name) {
                // The label shows the name the loader reports with each progress update; the
                // percent is not displayed.
                String label = getString(R.string.next_episode) + " (" + name + ")";
                nextEpisodeButton.setText(label);
            }
        });
        // Requests the file numbered episodeIndex from the torrent URI stored in torrentInfo.path.
        nextEpisodeLoader.startTorrentDownload(torrentInfo.path,null,episodeIndex );
    }
    /**
     * The button's alpha doubles as its readiness flag. The click handler compares it to
     * opaqueAlpha with exact equality, so only onLink, which sets opaqueAlpha, makes a click go
     * through.
     */
    private final float dimmedAlpha = 0.3f;
    private final float opaqueAlpha = 1f;

    /**
     * @return the current wall clock time formatted as HH:mm
     */
    private String formatClock() {
        // HH is the 24-hour hour field, so 9:05 PM becomes 21:05. The clock view is refreshed only
        // in onCreate and when center or enter opens the controls, so it does not tick on its own.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(calendar.getTime());
    }

    /**
     * Persists the current playback position so playback can be resumed later,
     * clearing resume data when playback is near the end or still near the start.
     */
    public void savePositionAndRelease( ) {
        long currentMs = player.getCurrentPosition();
        TorrentiumUtils.printDisabledLogBanner("SEEK SAVE " + currentMs);
        // The position is saved first, and the two checks below may then delete it, leaving
        // nothing to resume.
        positionStore.savePosition(videoTitle, currentMs);

        long duration = player.getDuration();
        final long END_MENU_MS = 10 * 60 * 1000;
        // Example: for a 45-minute video (2,700,000 ms) the cutoff is 2,100,000 ms, so stopping at
        // 36 minutes (2,160,000 ms) removes the entry. An unknown duration, which is not above 0,
        // skips this check.
        if (duration > 0 && currentMs > duration - END_MENU_MS) {
            TorrentiumUtils.printDisabledLogBanner("SEEK SAVE END REMOVE");
            positionStore.removePosition(videoTitle);
        }

        final long INTRO_MS = 2 * 60 * 1000;
        // Positions under 120,000 ms are dropped too, so leaving at 1:30 means the next start of
        // this title shows no resume prompt.
        if (currentMs < INTRO_MS) {
            TorrentiumUtils.printDisabledLogBanner("SEEK SAVE START REMOVE");
            positionStore.removePosition(videoTitle);
        }

        // The player cannot be used after release. Each caller here either finishes the activity
        // or is already tearing it down.
        player.release();
    }

    /**
     * Starts playback of the given URI and asks the user whether to resume from
     * the last saved position.
     *
     * @param title the human readable title used for resume tracking
     * @param uri   the URI of the media to play
     */
    public void playMedia(String title, String uri) {
        // videoTitle is the key for every position store call, so it is set before the lookups
        // below and before the listener saves positions.
        videoTitle = title;

        // This local Uri hides the videoUri field, which this method leaves unchanged.
        Uri videoUri = Uri.parse(uri);
        TorrentiumUtils.printDisabledLogBanner("EXO " + videoUri.getPath());

        MediaItem.Builder mediaItem = new MediaItem.Builder().setUri(videoUri);
        // The subtitle file Prepare fetched for this video (the "sub" extra) plays beside it.
        if (!subtitleUri.isEmpty())
            mediaItem.setSubtitleConfigurations(Collections.singletonList(
                    new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUri))
                            .setMimeType(MimeTypes.APPLICATION_SUBRIP).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()));
        // Emptied right after use so a later playMedia call, such as for the next episode, does
        // not attach the same subtitle file.
        subtitleUri = "";
        player.setMediaItem(mediaItem.build());
        player.prepare();
        // play() starts playback right away. The resume dialog's buttons only decide whether a
        // seek follows, and both call setPlayWhenReady(true) again.
        player.play();

        // When an entry exists, the dialog decides about seeking; otherwise an entry at 0 is added
        // for this title.
        if (positionStore.hasPosition(videoTitle)) {
            seekReminderDialog.show();
        } else {
            positionStore.addPosition(videoTitle, 0);
            player.setPlayWhenReady(true);
        }

        // Called last so the loader sees the episodeIndex of the file just started.
        updateNextEpisode();
    }

    @Override
    public void onBackPressed(){
        // The first back press only hides the controls. A second press with them hidden saves,
        // releases and closes.
        if (playerView.isControllerVisible()) {
            playerView.hideController();
        } else {
            savePositionAndRelease( );
            super.onBackPressed();
            PlayerActivity.this.finish();
        }
    }

    /**
     * Cycles the PlayerView resize mode and shows a label describing the new mode.
     */
    private void cycleScaleMode() {
        // Wraps around: from index 4 (zoom) the increment gives 5, past the last index, so it
        // returns to 0 (fill).
        scaleModeIndex++;
        if (scaleModeIndex > scaleModes.length - 1) {
            scaleModeIndex = 0;
        }

        playerView.setResizeMode(scaleModes[scaleModeIndex]);

        // Labels are read with scaleModeIndex, the same index used for scaleModes above.
        String[] modeNames = new String[]{
                getString(R.string.scaleFill),
                getString(R.string.scaleFit),
                getString(R.string.scaleWidth),
                getString(R.string.scaleHeight),
                getString(R.string.scaleZoom)
        };
        String modeName = modeNames[scaleModeIndex];

        showOverlayMessage(modeName);
        trackEvent("player_scale_mode", "mode=" + modeName);
    }







    /**
     * Attaches the player listener that drives the title, errors, resume position
     * and end-of-playback handling.
     */
    private void attachPlayerListener() {
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(@Player.State int state) {
                Player.Listener.super.onPlaybackStateChanged(state);

                // Buffering replaces the title with a loading text, and READY puts the title back.
                if (state == Player.STATE_BUFFERING) {
                    mediaTitleView.setText(R.string.loading);
                }

                if (state == Player.STATE_READY) {
                    mediaTitleView.setText(videoTitle);
                    // Seeking here rather than in the dialog covers a Continue press that arrives
                    // before the media is ready. Resetting to -1 stops later READY events, such as
                    // the one after each buffering, from seeking back again.
                    if (pendingSeekMs > -1) {
                        player.seekTo(pendingSeekMs);
                        pendingSeekMs = -1;
                    }

                    if (!seekRestored) {
                        seekRestored = true;
                    }
                }
                // Finished media loses its resume entry, so the next start of this title plays
                // from the beginning without the dialog.
                if (state == Player.STATE_ENDED) {
                    TorrentiumUtils.printDisabledLogBanner("ENDED");
                    positionStore.removePosition(videoTitle);
                    player.stop();
                }

            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);

                TorrentiumUtils.printDisabledLogBanner("PLAYER ERROR " + error.getMessage());
                // An audio output init failure shows its own text and changes the selector
                // parameters. Any other error only shows the generic failure text.
                if (error.errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED) {
                    mediaTitleView.setText(R.string.audio_notsupported);
                    trackSelector.setParameters(trackSelector
                            .buildUponParameters()
                            .setRendererDisabled(C.TRACK_TYPE_AUDIO, true)
                            .build());
                } else {
                    mediaTitleView.setText(R.string.playback_failed);
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                TorrentiumUtils.printDisabledLogBanner("SEEK " + player.getCurrentPosition());
                // Every seek or other jump saves the new position at once, so the stored value
                // does not wait for the activity to close.
                positionStore.savePosition(videoTitle, player.getCurrentPosition());
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
                // Each track change rebuilds both lists and both dialogs from scratch.
                applyTracks(tracks);
            }
        });
    }

    /**
     * Enumerates the selectable audio and subtitle tracks, stores the resolved
     * formats and builds the selection dialogs for the player controls.
     *
     * @param tracks the tracks reported by the player
     */
    private void applyTracks(Tracks tracks) {
        audioFormats.clear();
        subtitleFormats.clear();

        // Index 0 of both lists is always null and is shown as the Deactivate entry, so a list of
        // size 1 holds no track. Dialog indexes map straight onto list positions because the label
        // arrays are built in the same order.
        audioFormats.add(null); // null = no track
        subtitleFormats.add(null); // null = no track
        selectedAudioIndex = 0; // Default to the inactive track
        selectedSubtitleIndex = 0; // Default to the inactive track

        for (Tracks.Group trackGroup : tracks.getGroups()) {
            TrackGroup mediaTrackGroup = trackGroup.getMediaTrackGroup();

            if (mediaTrackGroup.length > 0) {
                for (int i = 0; i < mediaTrackGroup.length; i++) {
                    Format format = mediaTrackGroup.getFormat(i);

                    TorrentiumUtils.printDisabledLogBanner("TRACK 0," + i + " " + format.codecs + "+" + format.sampleMimeType + "+" + format.id  + "+" + format.sampleRate + "+" + format.language);

                    // Only audio and text groups are kept; each of their formats is appended in
                    // group order, and groups of other types, such as video, are skipped.
                    if (trackGroup.getType() == C.TRACK_TYPE_AUDIO) {
                        audioFormats.add(format);
                        if (trackGroup.isTrackSelected(i)) {
                            // size() - 1 is the position just appended. Example: English and
                            // French audio with French selected give [null, English, French] and
                            // selectedAudioIndex 2.
                            selectedAudioIndex = audioFormats.size() - 1;
                        }
                    }
                    if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                        subtitleFormats.add(format);
                        if (trackGroup.isTrackSelected(i)) {
                            selectedSubtitleIndex = subtitleFormats.size() - 1;
                        }
                    }
                }
            }
        }

        // With only the sentinel present, the button is dimmed and no new dialog is built. The
        // click handler's size check keeps the old or still null dialog from showing.
        if (subtitleFormats.size() == 1) {
            subtitlesButton.setAlpha(0.4f);
        } else {
            subtitlesButton.setAlpha(1f);
            // A fresh dialog is built on each call with the current labels and checked entry.
            subtitleDialog = new DialogHelper(PlayerActivity.this, getString(R.string.select_subtitle), true);

            String[] subtitles = new String[subtitleFormats.size()];
            for (int i = 0; i < subtitleFormats.size(); i++) {
                Format format = subtitleFormats.get(i);
                if (format == null) {
                    subtitles[i] = getString(R.string.deactivate);
                } else {
                    // Labels use the part of the MIME type after the slash, so
                    // "application/x-subrip" gives "x-subrip" and the entry reads, for example,
                    // "en - x-subrip".
                    subtitles[i] = format.language + " - " + format.sampleMimeType.split("/")[1];
                }
            }

            // Choosing Deactivate turns the text renderer off. Any other entry turns it back on
            // and selects by that track's language, so the selector picks among tracks sharing
            // that language rather than by list position.
            subtitleDialog.showSingleChoice(subtitles, selectedSubtitleIndex, (dialog, which) -> {
                if (subtitleFormats.get(which) == null) {
                    trackSelector.setParameters(trackSelector
                            .buildUponParameters()
                            .setRendererDisabled(textRendererIndex(), true)
                            .build());
                } else {
                    trackSelector.setParameters(
                            trackSelector.buildUponParameters()
                                    .setRendererDisabled(textRendererIndex(), false)
                                    .setPreferredTextLanguage(subtitleFormats.get(which).language)
                                    .build()
                    );
                }

                dialog.dismiss();
            });
        }

        if (audioFormats.size() == 1) {
            audioButton.setAlpha(0.4f);
        } else {
            audioButton.setAlpha(1f);
            audioDialog = new DialogHelper(PlayerActivity.this, getString(R.string.select_audio_track), true);
            String[] audio = new String[audioFormats.size()];
            for (int i = 0; i < audioFormats.size(); i++) {
                Format format = audioFormats.get(i);
                if (format == null) {
                    audio[i] = getString(R.string.deactivate);
                } else {
                    // Audio entries show the language plus the track label, or "Audio track" when
                    // the format has no label.
                    audio[i] = format.language + " - " + (format.label == null ? "Audio track" : format.label);
                }
            }
            // selectAudioTrack receives the dialog index, which is a position in audioFormats.
            audioDialog.showSingleChoice(audio, selectedAudioIndex, (dialog, which) -> selectAudioTrack(dialog, which));
        }
    }



    /**
     * Shows a transient on-screen message in the overlay view, hiding it again
     * after two seconds and resetting any pending seek step.
     *
     * @param content the message text to display
     */
    private void showOverlayMessage(String content) {
        scaleModeView.setText(content);
        scaleModeView.setVisibility(View.VISIBLE);

        // Cancelling the previous timer means only the latest message's timer hides the label, so
        // rapid presses keep it visible.
        if (overlayTimer != null) {
            overlayTimer.cancel();
        }
        overlayTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Nothing to do here, as we just want to hide the scaleModeView after 2 seconds
            }
            public void onFinish() {
                // Hide the scaleModeView after 2 seconds
                rewindStepSeconds = 0;
                forwardStepSeconds = 0;
                scaleModeView.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player );

        // These flags let the player show over the lock screen, wake the display and keep it on
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        appContext = getApplicationContext();
        TorrentiumUtils.printDisabledLogBanner("FFMPEG LIB " + FfmpegLibrary.isAvailable());
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        // PREFER puts extension renderers, such as FFmpeg when FfmpegLibrary reports it available,
        // ahead of the platform decoders.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        trackSelector = new DefaultTrackSelector(appContext);
        // Limits audio track choice to channel counts the device can output.
        trackSelector.setParameters(trackSelector
                .buildUponParameters()
                .setConstrainAudioChannelCountToDeviceCapabilities(true)
                .build());
        // The same trackSelector instance is kept in a field so the dialogs and the error handler
        // can change its parameters later.
        player = new ExoPlayer.Builder(this)
                .setRenderersFactory(renderersFactory)
                .setTrackSelector(trackSelector)
                .build();

        playerView = findViewById(R.id.exoplayerView);
        playerView.setPlayer(player);
        // Controls hide on their own after 16 seconds.
        playerView.setControllerShowTimeoutMs(16 * 1000);
        // The listener is attached before any media is set, so the first state and track events
        // are caught.
        attachPlayerListener();

        mediaTitleView = playerView.findViewById(R.id.mediaTitle);
        mediaTitleView.setText("");
        clockView = playerView.findViewById(R.id.time11);
        clockView.setText(formatClock());

        scaleModeView = findViewById(R.id.command8);
        scaleModeView.setVisibility(View.INVISIBLE);

        nextEpisodeButton = playerView.findViewById(R.id.nextEpisode);
        nextEpisodeButton.setVisibility(View.INVISIBLE);

        analytics = new PlaybackAnalytics(this);

        nextEpisodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skip if link is not ready
                if (nextEpisodeUri.isEmpty() || nextEpisodeButton.getAlpha() != opaqueAlpha)
                    return;

                // The title comes from the link's last URL segment and becomes the key for the
                // position store.
                String title = TorrentiumUtils.getUrlLastSegment(nextEpisodeUri);
                // playMedia reads nextEpisodeUri and calls updateNextEpisode, which dims the
                // button again until the following link arrives. The analytics event records the
                // index that onLink already advanced.
                playMedia(title, nextEpisodeUri);
                analytics.add(new EpisodeEvent(episodeIndex, title, ""));
                trackEvent("player_next_episode");

            }
        });

        subtitlesButton = playerView.findViewById(R.id.exo_bt_subtitles);
        audioButton = playerView.findViewById(R.id.exo_bt_audio_track);
        subtitlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check also keeps clicks from reaching a dialog that is still null
                // before the first track list with entries.
                if (subtitleFormats.size() > 1) {
                    subtitleDialog.show();
                }
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioFormats.size() > 1) {
                    audioDialog.show();
                }
            }
        });

        Button buttonHelp0 = playerView.findViewById(R.id.buttonHelp0);
        buttonHelp0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpTips.trigger("player_help");
            }
        });

        // The lists are created before playMedia at the end of onCreate prepares media, because
        // applyTracks clears them on the first track change.
        audioFormats = new ArrayList<>();
        subtitleFormats = new ArrayList<>();

        String subtitleFavorite = TorrentiumUtils.getStringPreference("subtitleFavorite", "eng", this);
        String audioFavorite = TorrentiumUtils.getStringPreference("audioFavorite", "eng", this);
        TorrentiumUtils.printDisabledLogBanner("SUB " + subtitleFavorite + " AUDIO " + audioFavorite);
        // Only the first two letters of each stored preference are used, so the default "eng"
        // becomes "en". The stored values must be at least two characters long.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters()
                .buildUpon()
                .setPreferredAudioLanguage(audioFavorite.substring(0, 2))
                .setPreferredTextLanguage(subtitleFavorite.substring(0, 2))
                .build());

        subtitleUri = "";
        seekRestored = false;

        helpTips = new EventTracker(this);

        positionStore = new PlaybackPositionStore(this);
        positionStore.load();

        pendingSeekMs = -1;
        // Built once and reused by every playMedia call that finds a stored position.
        seekReminderDialog = new DialogHelper(PlayerActivity.this, getString(R.string._continue) , false);
        seekReminderDialog.showWithTwoIcons(getString(R.string.seek_reminder), getString(R.string._continue), R.drawable.ic_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Continue" reads the stored position. The READY handler performs the seek, or it
                // is done here when the media is already READY. "Restart" clears any pending seek.
                pendingSeekMs = positionStore.getPosition(videoTitle);
                if (player.getPlaybackState() == Player.STATE_READY) {
                    player.seekTo(pendingSeekMs);
                    pendingSeekMs = -1;
                }
                TorrentiumUtils.printDisabledLogBanner("SEEK RESTORE " + pendingSeekMs);
                player.setPlayWhenReady(true);
                dialog.dismiss();
            }
        }, getString(R.string.restart), R.drawable.ic_restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restart drops any pending seek but keeps the stored entry, which
                // savePositionAndRelease overwrites or removes on exit.
                pendingSeekMs = -1;
                player.setPlayWhenReady(true);
                dialog.dismiss();
            }
        });

        helpTips.trigger("player_help");

        Intent intent = getIntent();

        // Title and URI are both required for the in-app path. Any other intent falls to the data
        // URI branch or the fixed local file.
        if (intent != null && intent.hasExtra("title") && intent.hasExtra("uri")) {
            // Called from inside the app
            videoTitle = intent.getStringExtra("title");
            videoUri = intent.getStringExtra("uri");
            if (intent.hasExtra("sub")) {
                subtitleUri = intent.getStringExtra("sub");
            }

            if (intent.hasExtra("torrent")) {
                String uri = intent.getStringExtra("torrent");
                String name = TorrentiumUtils.getTorrentName(uri);
                TorrentParser parser = new TorrentParser();
                // The torrent name is parsed for show info, and path is then set to the full
                // torrent URI that updateNextEpisode hands to the loader.
                torrentInfo = parser.parse(name);
                torrentInfo.path = uri;

                TorrentiumUtils.printDisabledLogBanner("PLAYER " + torrentInfo.toString());

                TorrentMetadataResolver store = new TorrentMetadataResolver(this);
                String id = store.resolveId(name);
                // The resolved metadata is only logged.
                String result = store.resolveMetadata(id);
                TorrentiumUtils.printDisabledLogBanner(name + "+" + result);

                if (torrentInfo.isTVShow()){
                    // "index" defaults to -1, giving episodeIndex 0, which fails the range check.
                    // "maxIndex" defaults to 0, which fails for every episodeIndex.
                    episodeIndex =  intent.getIntExtra("index", -1) + 1;
                    maxEpisodeIndex = intent.getIntExtra("maxIndex", 0);
                    if (0 < episodeIndex && episodeIndex <= maxEpisodeIndex) {
                        // Shown dimmed at once; playMedia below resets it and starts the loader
                        // through updateNextEpisode.
                        nextEpisodeButton.setVisibility(View.VISIBLE);
                        nextEpisodeButton.setAlpha(dimmedAlpha);
                    }
                }
            }

            playMedia(videoTitle, videoUri);

        } else if (intent != null && intent.getDataString() != null && !intent.getDataString().isEmpty()) {
            // Called from outside the app
            videoUri = intent.getDataString();
            TorrentiumUtils.printDisabledLogBanner("PLAYER " + videoUri);
            // videoTitle still holds its empty default here, so in this branch the title is always
            // derived from the data string.
            if (videoTitle.isEmpty()) {
                videoTitle = TorrentiumUtils.getTorrentName(videoUri);
            }

            playMedia(videoTitle, videoUri);

        } else {
            // Fallback when the intent carries neither the extras nor a data string.
            playMedia("seven.deadly.sins", "/storage/emulated/0/seven.deadly.sins.s02e02.mkv");

        }

    }

    @Override
    public void onDestroy() {
        savePositionAndRelease( );
        super.onDestroy();
    }

    /**
     * Saves the playback position and closes the player when the activity is paused.
     */
    @Override
    public void onPause() {
        // Pausing saves and releases, then finishes, so leaving the screen ends playback instead
        // of pausing it. Reopening goes through onCreate and the resume dialog.
        savePositionAndRelease( );
        this.finish();
        super.onPause();
    }

    /**
     * Applies the user selected audio track, or disables audio when the
     * deactivate option is chosen.
     *
     * @param dialog the dialog that presented the selection
     * @param which  the index of the chosen audio format
     */
    private void selectAudioTrack(DialogInterface dialog, int which) {
        if (audioFormats.get(which) == null) {
            trackSelector.setParameters(trackSelector
                    .buildUponParameters()
                    .setRendererDisabled(C.TRACK_TYPE_AUDIO, true)
                    .build());
        } else {
            // Preferring both language and MIME type lets the selector tell apart tracks in the
            // same language with different codecs, for example an English AC-3 track and an
            // English AAC one.
            trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                            .setRendererDisabled(C.TRACK_TYPE_AUDIO, false)
                            .setPreferredAudioLanguage(audioFormats.get(which).language)

                            .setPreferredAudioMimeType(audioFormats.get(which).sampleMimeType)

                            .build()
            );
        }
        // play() resumes playback after the change, whether audio was turned off or on.
        player.play();
        dialog.dismiss();
    }

    /**
     * Handles the player-specific remote keys while the controls are hidden:
     * DPAD center or enter opens the controls, left/right seek and down changes
     * the scale mode. Every key is then passed on to the base activity.
     *
     * @param keyCode the keycode of the pressed key
     * @param event   the key event
     * @return the result of the base activity's handling
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Keys act here only while the controls are hidden; with them shown, only the base
        // activity handles the key.
        if (!playerView.isControllerVisible()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                clockView.setText(formatClock());
                playerView.showController();
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Fast forward goes through the controller's own button, so the jump itself uses
                // the controller's increment; the overlay text is built separately below.
                playerView.findViewById(R.id.exo_ffwd).callOnClick();
                forwardStepSeconds = 20;
                String infoDuration = TorrentiumUtils.DurationFormatter.formatDuration( (( forwardStepSeconds + player.getCurrentPosition()) / 1000), TorrentiumUtils.DurationFormatter.CLOCK_FORMAT, true);
                showOverlayMessage("+" + forwardStepSeconds + "s (" + infoDuration + ")");
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                playerView.findViewById(R.id.exo_rew).callOnClick();
                rewindStepSeconds = 20;
                String infoDuration = TorrentiumUtils.DurationFormatter.formatDuration( (( rewindStepSeconds + player.getCurrentPosition() ) / 1000), TorrentiumUtils.DurationFormatter.CLOCK_FORMAT, true);
                showOverlayMessage("-" + rewindStepSeconds + "s (" + infoDuration + ")");
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                cycleScaleMode();
            }

        }

        // The base activity gets every key, whether or not it was handled above.
        return super.onKeyDown(keyCode, event);
    }

}
