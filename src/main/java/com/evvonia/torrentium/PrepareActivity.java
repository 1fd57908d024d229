/*
 * Screen that takes a torrent URI from its launching Intent, hands it to a DebridTorrentHandler to
 * turn it into a direct link, and shows status and progress while that runs. onCreate binds the
 * views, builds the spinner animator and progress dialog, creates the controller, reads the extras
 * and then calls startConnecting. The controller reports back through onStatus, onProgress and
 * onLink; onLink stores the link and calls setReady(true), which raises the button alpha that
 * every button handler checks before acting. The link field is shared state read by the download,
 * play, subtitle and cast paths. The back key, the back button and cancelling the dialog all stop
 * the controller's polling.
 */
package com.evvonia.torrentium;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evvonia.torrentium.Utils.Tags;

import unnamed.TorrentiumUtils;
import unnamed.DebridTorrentHandler;
import unnamed.PlayerLauncher;
import unnamed.BaseActivity;
import unnamed.CastMedia;
import unnamed.TorrentParser;
import unnamed.CastConfig;
import unnamed.EventTracker;

/**
 * Registered with the controller as its ProgressListener in onCreate, so the three callbacks below
 * run as the debrid work advances.
 */
public class PrepareActivity extends BaseActivity implements DebridTorrentHandler.ProgressListener {
    /**
     * Progress dialog built in onCreate; onProgress shows it for any percent except 100, and
     * several statuses dismiss it.
     */
    public Dialog dialog;
    public TextView progressText;
    public DebridTorrentHandler controller;
    public Tags tags;
    public String fileName;
    public int fileIndex;
    public int fileCount;
    public String torrentHash;
    public String title;
    public String url;
    public TextView subtitlePathView;
    public TextView statusView;
    public TextView titleView;
    public TextView urlView;
    public SimpleDraweeView posterView;
    public TextView summaryView;
    public ImageButton downloadButton;
    public ImageButton playButton;
    public ImageButton subtitleButton;
    public ImageButton castButton;
    public ImageView loadingView;
    public ObjectAnimator spinAnimator;
    public int lastState = -1;
    /**
     * Empty until onLink delivers a direct link; the cast paths check isEmpty before using it.
     */
    public String link = "";
    /**
     * Set true only in setupCast when the cast config reports availability; setReady uses it to
     * decide whether the cast button is lit.
     */
    public boolean castAvailable;
    public String subtitlePath;
    public final int mode = 1;
    /**
     * These two alphas double as the enabled flag for the buttons, read back by isButtonEnabled.
     */
    public float disabledAlpha = 0.3f;
    public float enabledAlpha = 1.0f;
    public Handler handler;

    public LinearLayout tagContainer;
    public String thumbUrl;
    public MediaRouteButton mediaRouteButton;
    public String resolvedUrl;

    // setup cast
    public void setupCast() {
        // Fetched once and captured by both listeners below, so they share one config object.
        final CastConfig cast = CastConfig.getInstance(this).getConfig();
        if (cast.available) {
            castAvailable = true;
            cast.attachButton(mediaRouteButton);
            // When connected and a link exists, builds the media item and loads it into the
            // session; when not connected, opens the route chooser through the hidden
            // MediaRouteButton.
            castButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isButtonEnabled(castButton)) {
                        return;
                    }
                    if (cast.isConnected()) {
                        if (!link.isEmpty() && castAvailable) {
                            try {
                                // The content type is derived from the link's MIME type, and the
                                // title and thumbnail come from the Intent extras.
                                CastMedia media = new CastMedia.Builder(link)
                                        .setStreamType(1)
                                        .setContentType(TorrentiumUtils.getMimeType(link))
                                        .setMediaType(1)
                                        .setTitle(title)
                                        .setThumbnailUrl(thumbUrl)
                                        .build();
                                cast.getSession().loadMedia(media);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // noinspection RestrictedApi
                        mediaRouteButton.showDialog();
                    }
                }
            });
            // On connect, if a link is already known, re-runs the cast click handler so the media
            // can be sent without a second tap; that handler still returns early if the cast
            // button is dimmed.
            cast.addListener(new CastConfig.CastListener() {
                @Override
                public void onDisconnected() {
                    TorrentiumUtils.printDisabledLogBanner("Casty Disconnected from Chromecast");
                }

                @Override
                public void onConnected() {
                    TorrentiumUtils.printDisabledLogBanner("Casty Connected with Chromecast");
                    if (!link.isEmpty()) {
                        castButton.callOnClick();
                    }
                }
            });
        }
    }

    /**
     * A button counts as enabled only while its alpha equals enabledAlpha exactly, as set by
     * setReady; isEnabled is never consulted.
     */
    public boolean isButtonEnabled(ImageButton button) {
        return button.getAlpha() == enabledAlpha;
    }

    /**
     * Cancelling stops the infinite rotation at whatever angle it had reached rather than
     * resetting it.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            spinAnimator.start();
        } else {
            spinAnimator.cancel();
        }
    }

    // setup buttons here
    public final void setupButtons() {
        // Passes the title, the direct link and the poster URL to the download screen.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isButtonEnabled(downloadButton)) {
                    return;
                }
                TorrentiumUtils.printDisabledLogBanner("DOWNLOAD URI " + link);
                Intent intent = new Intent(getApplicationContext(), DariaActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", link);
                intent.putExtra("thumb", thumbUrl);
                startActivity(intent);
                trackEvent("prepare_download");
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isButtonEnabled(playButton)) {
                    return;
                }
                TorrentiumUtils.printDisabledLogBanner("PLAY URI " + link);
                // The player preference defaults to "INTERNAL"; PlayerLauncher builds the intent
                // from the direct link, the chosen subtitle path, the original torrent URL and the
                // file index and count.
                String player = TorrentiumUtils.getStringPreference("player", "INTERNAL", getBaseContext());
                PlayerLauncher driver = new PlayerLauncher(player, PrepareActivity.this);
                Intent intent = driver.createIntent(link, title, subtitlePath, url, fileIndex, fileCount);
                startActivity(intent);
                trackEvent("prepare_play");
            }
        });

        playButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isButtonEnabled(playButton)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("video/*");
                    intent.setDataAndType(Uri.parse(link), "video/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(intent, "Play with"));
                }
                return true;
            }
        });

        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isButtonEnabled(subtitleButton)) {
                    return;
                }
                TorrentiumUtils.printDisabledLogBanner("SUBTITLE URI " + link);
                // Defaults to the external storage root, so with name "movie.mkv" the path becomes
                // "<root>/movie.mkv".
                String downloadDir = TorrentiumUtils.getStringPreference("downloadDir", Environment.getExternalStorageDirectory().getAbsolutePath(), getBaseContext());
                String filePath = downloadDir + "/" + fileName;
                Intent intent = new Intent(getApplicationContext(), subtitlesActivity.class);
                intent.putExtra("filename", fileName);
                intent.putExtra("srtFilePath", filePath);
                // Request code 1 is the one onActivityResult matches to read the chosen subtitle
                // path.
                startActivityForResult(intent, 1);
                trackEvent("prepare_subtitle");
            }
        });
    }

    @Override
    public void onStatus(int status) {
        TorrentiumUtils.printDisabledLogBanner("STATE " + status);
        if (status == 0) {
            statusView.setText(getString(R.string.logged_in));
            progressText.setText("0%");
        }
        if (status == 1) {
            setLoading(false);
            statusView.setText(getString(R.string.login_failed));
        }
        if (status == 2) {
            statusView.setText(getString(R.string.uploading));
        }
        if (status == 5 || status == 3) {
            statusView.setText(getString(R.string.converting));
        }
        if (status == 4 || status == 7) {
            setLoading(false);
            dialog.dismiss();
            statusView.setText(getString(R.string.something_went_wrong));
        }
        if (status == 14 || status == 15) {
            statusView.setText(getString(R.string.cancel));
            setLoading(false);
            dialog.dismiss();
        }
        if (status == 8) {
            statusView.setText(getString(R.string.unrestricting));
            dialog.dismiss();
        }
        if (status == 16) {
            statusView.setText(getString(R.string.not_premium));
            setLoading(false);
            dialog.dismiss();
        }
        if (status == 9) {
            statusView.setText(getString(R.string.link_unrestricted));
            setLoading(false);
        }
        trackEvent("prepare", "state=" + status);
    }

    @Override
    public void onLink(String generatedLink) {
        statusView.setText(getString(R.string.link_unrestricted));
        link = generatedLink;
        urlView.setText(generatedLink);
        setReady(true);
    }

    @Override
    public void onProgress(int percent, String progress) {
        progressText.setText(progress);
        if (percent == 100) {
            dialog.dismiss();
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dimming covers all four buttons, but lighting raises the cast button only when
     * castAvailable, so without cast it stays at 0.3 and its handler returns early.
     */
    public void setReady(boolean ready) {
        if (ready) {

            // This replaces the link_unrestricted text onLink just set.
            statusView.setText(getString(R.string.ready));
            downloadButton.setAlpha(enabledAlpha);
            playButton.setAlpha(enabledAlpha);
            subtitleButton.setAlpha(enabledAlpha);
            if (castAvailable) castButton.setAlpha(enabledAlpha);

            // set playButton focus
            playButton.setFocusable(true);
            // Moves focus to play so a D-pad user can start playback at once.
            playButton.requestFocus();

            new EventTracker(this).log("prepare_ready");

        } else {
            downloadButton.setAlpha(disabledAlpha);
            playButton.setAlpha(disabledAlpha);
            subtitleButton.setAlpha(disabledAlpha);
            castButton.setAlpha(disabledAlpha);
        }
    }

    public void startConnecting() {
        statusView.setText(getString(R.string.connecting));
        titleView.setText(title);
        urlView.setText(url);

        // The controller is started only for a real URL, not the no_url placeholder set as the
        // default in onCreate; fileIndex is -1 when no "index" extra was given.
        if (!url.isEmpty() && !url.equals(getString(R.string.no_url))) {
            controller.startTorrentDownload(url, fileName, fileIndex);
        }

        // set playButton focus
        playButton.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The subtitle screen returns "subtitlePath", which the play handler later passes to
            // the player.
            if (data != null && data.hasExtra("subtitlePath")) {
                subtitlePath = data.getStringExtra("subtitlePath");
                subtitlePathView.setText(subtitlePath);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Polling is stopped before finishing, so no status or progress callbacks arrive for a
        // closed screen. RESULT_FIRST_USER tells the caller the user backed out.
        controller.stopPolling();
        dialog.dismiss();
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);

        // Stays false unless setupCast finds cast available.
        castAvailable = false;
        statusView = findViewById(R.id.status4);
        titleView = findViewById(R.id.title4);
        urlView = findViewById(R.id.url4);
        downloadButton = findViewById(R.id.btDownload0);
        playButton = findViewById(R.id.btPlay0);
        subtitleButton = findViewById(R.id.btSubtitle0);
        castButton = findViewById(R.id.btCast0);
        loadingView = findViewById(R.id.loading4);
        posterView = findViewById(R.id.poster4);
        summaryView = findViewById(R.id.summary4);
        subtitlePathView = findViewById(R.id.subtitlePath4);
        tagContainer = findViewById(R.id.tagContainer6);
        mediaRouteButton = findViewById(R.id.media_route_button);
        // Kept hidden; the visible cast button drives it through showDialog and attachButton.
        mediaRouteButton.setVisibility(View.GONE);

        // close this screen as the back key does, which stops the polling first
        ImageButton button_back = findViewById(R.id.button_back4);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final LinearLayout adsContainer = findViewById(R.id.adsContainer1);
        BilladsActivity.checkPurchases(this, new BilladsActivity.PurchaseCheckCallback() {
            @Override
            public void onResult(boolean hasPurchases) {
                // Ads load when the check reports no purchases, and also whenever
                // billingInitialized is set; otherwise only the banner log runs.
                if (!hasPurchases || BilladsActivity.billingInitialized) {
                    TorrentiumUtils.printDisabledLogBanner("SHOW ADS");
                    BilladsActivity.loadAdBanner(
                            PrepareActivity.this, adsContainer,
                            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                            "squared", unnamed.TorrentiumUtils.logEnabled
                    );
                } else {
                    TorrentiumUtils.printDisabledLogBanner("REMOVE ADS");
                }
            }
        });
        Button button_donate = findViewById(R.id.button_donate1);
        button_donate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showDonation = new Intent(PrepareActivity.this, BilladsActivity.class);
                startActivity(showDonation);
            }
        });

        // One full turn every 1000 ms, restarted forever until setLoading(false) cancels it.
        spinAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 360f);
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // setReady(false) needs the buttons already bound above; the click handlers only read
        // state when tapped, so setting them before the controller exists is fine.
        setLoading(true);
        setReady(false);
        setupButtons();

        // debridingTorrent dialog
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.debriding_torrent);
        // Transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressText = dialog.findViewById(R.id.debridProgress);
        progressText.setText("0%");
        Button btnClose = dialog.findViewById(R.id.debridTorrentButton);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike the dismiss calls elsewhere, fires the OnCancelListener and so
                // stops polling.
                dialog.cancel();
            }
        });
        // Cancelable means the back key on the dialog also triggers the cancel listener.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                controller.stopPolling();
            }
        });

        // Defaults used when the Intent lacks the matching extras; fileIndex -1 and fileCount 0
        // mean no file was chosen.
        url = getString(R.string.no_url);
        title = getString(R.string.unknown);
        subtitlePath = "";
        fileIndex = -1;
        fileCount = 0;
        torrentHash = "";
        // The activity is both the context and the listener that receives status, progress and
        // link callbacks.
        controller = new DebridTorrentHandler(this, this);
        tags = new Tags(this);
        TorrentParser parser = new TorrentParser();
        handler = new Handler();
        setupCast();

        Intent intent = getIntent();
        if (intent != null) {
            try {
                url = intent.getStringExtra("uri");
                // Derived from the "uri" extra only; a data URI applied below does not update it.
                resolvedUrl = TorrentiumUtils.getTorrentName(url);
                if (intent.hasExtra("title")) title = intent.getStringExtra("title");
                if (intent.hasExtra("index")) fileIndex = intent.getIntExtra("index", -1);
                // The -1 default applies only if "max" is present with a non-int type, since
                // hasExtra is checked first.
                if (intent.hasExtra("max")) fileCount = intent.getIntExtra("max", -1);
                if (intent.hasExtra("hash")) torrentHash = intent.getStringExtra("hash");
                if (intent.hasExtra("name")) {
                    fileName = intent.getStringExtra("name");
                    // Tags are parsed from the file name and drawn into the tag row.
                    tags.setTags(parser.parseTags(fileName), tagContainer, false);
                }
                if (intent.hasExtra("summary")) {
                    String summary = intent.getStringExtra("summary");
                    summary = summary.trim().replace("\n", "");
                    // The ellipsis is always appended: a 50-character summary becomes 50
                    // characters plus "…", a 300-character one is cut to 110 plus "…".
                    summary = summary.substring(0, Math.min(110, summary.length())) + "…";
                    summaryView.setText(summary);
                }
                // A data URI overrides the "uri" extra. The title falls back to the URL's last
                // segment only when no "title" extra was given.
                if (intent.getDataString() != null && !intent.getDataString().isEmpty()) {
                    url = intent.getDataString();
                    if (!intent.hasExtra("title")) title = TorrentiumUtils.getUrlLastSegment(url);
                }
                if (intent.hasExtra("poster")) {
                    thumbUrl = intent.getStringExtra("poster");
                    posterView.setImageURI(thumbUrl);
                }
                // Runs inside the try so a failure here also stops the spinner and shows the error
                // status.
                startConnecting();
            } catch (Exception e) {
                e.printStackTrace();
                setLoading(false);
                statusView.setText(getString(R.string.something_went_wrong));
            }
        }

    }
}
