/*
 * Runs the background-eraser screen. Once the layout has been measured, it scales the cropped
 * bitmap from Activity_Crop to fit the image area. It then stacks an EraserView with that image on
 * top of a second, green-tinted, non-interactive EraserView. The user switches among zoom, manual,
 * auto, lasso and restore, and each choice sets an integer mode on the top view, from 0 to 4. Seek
 * bars feed offset, brush radius and threshold into that view. Undo and redo run from a worker
 * thread that posts the operation to the UI thread behind a progress dialog. Finishing stores the
 * view's final bitmap in AppUtils.finalBitmap and opens Activity_Fether.
 */
package com.obdeMex.WildAnimalPhotoFrames.BackgroundEraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tutorial.overlay.view.TutorialOverlay;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Serves as the click listener for the mode buttons, undo and redo, lasso cut choices and the
 * panel toggles; the colour and done actions use their own anonymous listeners set in findViews.
 */
public class Activity_Erase_Auto extends Activity implements View.OnClickListener {

    /**
     * Shifts seek bar progress so that a zero-based bar can express negative offsets. Progress 300
     * means offset 0, progress 500 means +200 and progress 0 means -300; OffsetChangeListener
     * subtracts it and selectMode adds it back.
     */
    private static final int centerOffset = 300;
    private static final String PREFS_NAME = "MyPrefs";
    private ImageButton hideArrowButton;
    private SeekBar offsetSeekBar;
    private SeekBar secondOffsetSeekBar;
    private SeekBar radiusSeekBar;
    private SeekBar thresholdSeekBar;
    private SeekBar thirdOffsetSeekBar;
    /**
     * These four arrays run in parallel, indexed 0 to 4 in the order manual, auto, lasso, restore,
     * zoom. selectMode walks them by index, so each slot must refer to the same mode in all four
     * arrays.
     */
    private View[] modeTabs = new View[5];
    private View[] modeViews = new View[5];
    private TextView[] modeLabels = new TextView[5];
    private TextView[] modeTexts = new TextView[5];
    private TextView colorText;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences sharePrefs;
    private Point screenSize;
    private RelativeLayout offsetRelThresholdLayout;
    private LinearLayout offsetThresholdLayout;
    private LinearLayout lassoLayout;
    private LinearLayout offsetRadiusLayout;
    private ImageButton restoreButton;
    private ImageButton autoButton;
    private ImageButton manualButton;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton zoomButton;
    private ImageButton lassoButton;
    private ImageButton colorButton;
    private RelativeLayout upButtonsLayout;
    private RelativeLayout downUpLayout;
    private RelativeLayout downLayout;
    private RelativeLayout bottomLayout;
    private ImageView doneImage;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private Animation scaleAnimation;
    private TextView headingText;
    private RelativeLayout colorLayout;
    private RelativeLayout cutInsideLayout;
    private RelativeLayout imageLayout;
    private LinearLayout savePhotoLayout;
    private RelativeLayout cutOutsideLayout;
    /**
     * Holds the image the user edits, and it is null until LoadImageTask has run. overlayView is
     * the tinted copy placed beneath it, and it is made visible only in restore mode.
     */
    private EraserView eraseView;
    private EraserView overlayView;
    private AdView adView;
    RelativeLayout mainLayout;
    TextView manualText, autoText, lassoText, restoreText, zoomText, manualLabel, autoLabel, lassoLabel, restoreLabel, zoomLabel;
    private LinearLayout logosLayout;
    String label;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_erase_auto);

        // Any failure during ad setup is swallowed, so the editor still opens. When ads are off,
        // the heading text is shown and the banner height is set to zero so the banner takes no
        // space.
        try {
            TextView textAd = (TextView) findViewById(R.id.hedeingtxe);
            adView = (AdView) findViewById(R.id.mainLayout1);

            if (AppUtils.shouldShowAds(getApplicationContext())) {
                textAd.setVisibility(View.GONE);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").a(true).build();
                adView.loadAd(adRequest);
            } else {
                textAd.setVisibility(View.VISIBLE);
                adView.getLayoutParams().height = 0;
            }
        } catch (Exception e) {
            // handle exception silently
        }

        screenSize = getScreenSize(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());
        sharePrefs = getSharedPreferences("myshare", MODE_PRIVATE);
        prefsEditor = sharePrefs.edit();

        // These animation objects are loaded once and shared. setBottomPanelVisible installs a
        // fresh listener on each use, and that listener replaces the previous one.
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);

        findViews();

        logosLayout = (LinearLayout) findViewById(R.id.linlogos);
        manualText = (TextView) findViewById(R.id.manailtxtview);
        autoText = (TextView) findViewById(R.id.auto_txtviews);
        lassoText = (TextView) findViewById(R.id.lassoo_textview);
        restoreText = (TextView) findViewById(R.id.restore_txtviews);
        zoomText = (TextView) findViewById(R.id.zoom_txtviews);

        manualLabel = (TextView) findViewById(R.id.manul_txtview);
        autoLabel = (TextView) findViewById(R.id.auto_txtview);
        lassoLabel = (TextView) findViewById(R.id.lasso_txtview);
        restoreLabel = (TextView) findViewById(R.id.restore_txtview);
        zoomLabel = (TextView) findViewById(R.id.zoom_txtview);

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Posting to imageLayout defers loading until the view has been laid out. This gives
        // loadImage the container's real width and height for scaling, rather than zero.
        imageLayout.post(new LoadImageTask());
    }

    /**
     * Looks up every control and connects it. Most controls route to onClick; the three colour
     * controls open the picker and the done controls finish editing. The three offset bars share
     * one listener, while radius and threshold each get their own.
     */
    private void findViews() {
        offsetRelThresholdLayout = (RelativeLayout) findViewById(R.id.ofsetrelthress);
        headingText = (TextView) findViewById(R.id.hedeingtxe);
        imageLayout = (RelativeLayout) findViewById(R.id.imgrelatiview);
        offsetThresholdLayout = (LinearLayout) findViewById(R.id.ofsetandthreshold_ekbarlinyer);
        offsetRadiusLayout = (LinearLayout) findViewById(R.id.offset_redius_linyerskbar);
        lassoLayout = (LinearLayout) findViewById(R.id.lassocutlinyerview);
        cutInsideLayout = (RelativeLayout) findViewById(R.id.cut_insidetxtview);
        cutOutsideLayout = (RelativeLayout) findViewById(R.id.cut_outsidelinyer);
        undoButton = (ImageButton) findViewById(R.id.undoo_butnimgview);
        redoButton = (ImageButton) findViewById(R.id.redo_butn_imgview);
        hideArrowButton = (ImageButton) findViewById(R.id.button_hide_arrow);
        upButtonsLayout = (RelativeLayout) findViewById(R.id.rel_up_btns);
        downUpLayout = (RelativeLayout) findViewById(R.id.downupreativiews);
        downLayout = (RelativeLayout) findViewById(R.id.rel_down);
        bottomLayout = (RelativeLayout) findViewById(R.id.buttonrelativ_bottom);
        autoButton = (ImageButton) findViewById(R.id.auto_img_button);
        manualButton = (ImageButton) findViewById(R.id.maula_imgutton);
        restoreButton = (ImageButton) findViewById(R.id.btn_resote);
        lassoButton = (ImageButton) findViewById(R.id.lassoo_button);
        zoomButton = (ImageButton) findViewById(R.id.zoom_imgbuttond);
        colorLayout = (RelativeLayout) findViewById(R.id.color_relatiview);
        colorButton = (ImageButton) findViewById(R.id.color_imgbuttond);
        colorText = (TextView) findViewById(R.id.color_txtviews);
        savePhotoLayout = (LinearLayout) findViewById(R.id.savephotoeditors);
        doneImage = (ImageView) findViewById(R.id.ibDone123);

        bottomLayout.setOnClickListener(this);
        hideArrowButton.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showColorPicker(); }
        });
        colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showColorPicker(); }
        });
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Undo and redo start disabled. The UndoRedoListener installed in loadImage switches them
        // on and off as the eraser reports its history.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        savePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finishEditing(); }
        });
        doneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finishEditing(); }
        });
        manualButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        lassoButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        cutInsideLayout.setOnClickListener(this);
        cutOutsideLayout.setOnClickListener(this);
        modeTabs[0] = findViewById(R.id.manualrelatiview);
        modeTabs[1] = findViewById(R.id.auto_relatiview);
        modeTabs[2] = findViewById(R.id.lassoo_relativeview);
        modeTabs[3] = findViewById(R.id.resotre_relatiview);
        modeTabs[4] = findViewById(R.id.zoom_relatiview);
        modeViews[0] = findViewById(R.id.manual_relative);
        modeViews[1] = findViewById(R.id.auto_relative);
        modeViews[2] = findViewById(R.id.lasoo_relative);
        modeViews[3] = findViewById(R.id.restore_relative);
        modeViews[4] = findViewById(R.id.zoom_relative);
        modeTexts[0] = (TextView) findViewById(R.id.manailtxtview);
        modeTexts[1] = (TextView) findViewById(R.id.auto_txtviews);
        modeTexts[2] = (TextView) findViewById(R.id.lassoo_textview);
        modeTexts[3] = (TextView) findViewById(R.id.restore_txtviews);
        modeTexts[4] = (TextView) findViewById(R.id.zoom_txtviews);
        modeLabels[0] = (TextView) findViewById(R.id.manul_txtview);
        modeLabels[1] = (TextView) findViewById(R.id.auto_txtview);
        modeLabels[2] = (TextView) findViewById(R.id.lasso_txtview);
        modeLabels[3] = (TextView) findViewById(R.id.restore_txtview);
        modeLabels[4] = (TextView) findViewById(R.id.zoom_txtview);
        offsetSeekBar = (SeekBar) findViewById(R.id.skbar_offset);
        secondOffsetSeekBar = (SeekBar) findViewById(R.id.ofsetskbarsecond);
        thirdOffsetSeekBar = (SeekBar) findViewById(R.id.skabr_ofset_three);
        // A single listener instance serves all three offset bars, because they all write the same
        // eraser offset. selectMode sets the visible bar from the eraser's current offset, so
        // switching modes keeps the value consistent.
        OffsetChangeListener offsetChangeListener = new OffsetChangeListener();
        offsetSeekBar.setOnSeekBarChangeListener(offsetChangeListener);
        secondOffsetSeekBar.setOnSeekBarChangeListener(offsetChangeListener);
        thirdOffsetSeekBar.setOnSeekBarChangeListener(offsetChangeListener);
        radiusSeekBar = (SeekBar) findViewById(R.id.skbar_radius);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusChangeListener());
        thresholdSeekBar = (SeekBar) findViewById(R.id.skbar_threshold);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdChangeListener());
    }

    /**
     * Opens the colour picker with red preset and the alpha option on. OK paints mainLayout's
     * background with the chosen colour, and cancel changes nothing. mainLayout is assigned in
     * loadImage.
     */
    protected void showColorPicker() {
        new AmbilWarnaDialog(Activity_Erase_Auto.this, Color.RED, true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                mainLayout.setBackgroundColor(color);
            }
            @Override
            public void onCancel(AmbilWarnaDialog dialog) { }
        }).show();
    }

    /**
     * Publishes the result through a static field before starting the next screen. It then
     * finishes, so going back does not return to this editor.
     */
    protected void finishEditing() {
        AppUtils.finalBitmap = eraseView.getFinalBitmap();
        startActivity(new Intent(Activity_Erase_Auto.this,
                Activity_Fether.class));
        Activity_Erase_Auto.this.finish();
    }

    @SuppressLint("ShowToast")
    @Override public void onClick(View v) {
        // Every action except the back view needs eraseView, which exists only after the posted
        // load step. Before that, a toast is shown and the click is ignored.
        if (eraseView == null && v.getId() != R.id.backimgview) {
            Toast.makeText(this, "Please import image!!!", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            // Zoom turns off editing on the eraser and gives gestures on the container to
            // ZoomTouchListener, so touches move the image instead of changing it. Mode 0 is also
            // the state loadImage starts in.
            case R.id.zoom_imgbuttond:
                eraseView.setTouchEnabled(false);
                imageLayout.setOnTouchListener(new ZoomTouchListener());
                selectMode(R.id.zoom_relatiview, true);
                eraseView.setMode(0);
                eraseView.invalidate();
                setBottomPanelVisible(false);
                break;
            // Each drawing mode turns eraser touch back on and removes the container's zoom
            // listener so that touches reach the eraser. It then sets its mode number (manual 1,
            // auto 2, lasso 3, restore 4) and closes the bottom panel.
            case R.id.maula_imgutton:
                selectMode(R.id.manualrelatiview, true);
                eraseView.setTouchEnabled(true);
                imageLayout.setOnTouchListener(null);
                eraseView.setMode(1);
                eraseView.invalidate();
                setBottomPanelVisible(false);
                break;
            case R.id.auto_img_button:
                selectMode(R.id.auto_relatiview, true);
                eraseView.setTouchEnabled(true);
                imageLayout.setOnTouchListener(null);
                eraseView.setMode(2);
                eraseView.invalidate();
                setBottomPanelVisible(false);
                break;
            case R.id.lassoo_button:
                selectMode(R.id.lassoo_relativeview, true);
                eraseView.setTouchEnabled(true);
                imageLayout.setOnTouchListener(null);
                eraseView.setMode(3);
                eraseView.invalidate();
                setBottomPanelVisible(false);
                break;
            case R.id.btn_resote:
                selectMode(R.id.resotre_relatiview, true);
                eraseView.setTouchEnabled(true);
                imageLayout.setOnTouchListener(null);
                eraseView.setMode(4);
                eraseView.invalidate();
                setBottomPanelVisible(false);
                break;
            // The dialog cannot be cancelled by the user. RedoTask posts the redo to the UI thread
            // and dismisses the dialog about half a second later.
            case R.id.redo_butn_imgview:
                ProgressDialog redoDialog = ProgressDialog.show(this, "",
                        getString(R.string.btn_redoing) + "...", true);
                redoDialog.setCancelable(false);
                new Thread(new RedoTask(redoDialog)).start();
                break;
            case R.id.undoo_butnimgview:
                ProgressDialog undoDialog = ProgressDialog.show(this, "",
                        getString(R.string.btn_undoing) + "...", true);
                undoDialog.setCancelable(false);
                new Thread(new UndoTask(undoDialog)).start();
                break;
            // Inside and outside cuts differ only in the flag passed to applyLassoCut, true or
            // false. Both show the offset and threshold panel, which the action listener from
            // loadImage hides again when the eraser reports mode 5.
            case R.id.cut_insidetxtview:
                offsetRelThresholdLayout.setVisibility(View.VISIBLE);
                eraseView.applyLassoCut(true);
                cutInsideLayout.clearAnimation();
                cutOutsideLayout.clearAnimation();
                break;
            case R.id.cut_outsidelinyer:
                offsetRelThresholdLayout.setVisibility(View.VISIBLE);
                eraseView.applyLassoCut(false);
                cutInsideLayout.clearAnimation();
                cutOutsideLayout.clearAnimation();
                break;
            // Tapping the bottom bar or the arrow opens the panel, and tapping rel_down closes it.
            case R.id.buttonrelativ_bottom:
            case R.id.button_hide_arrow:
                setBottomPanelVisible(true);
                break;
            case R.id.rel_down:
                setBottomPanelVisible(false);
                break;
            case R.id.color_relatiview:
                new AmbilWarnaDialog(Activity_Erase_Auto.this, Color.RED, true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        mainLayout.setBackgroundColor(color);
                    }
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) { }
                }).show();
                break;
        }
    }

    /**
     * Asks for confirmation before leaving. Yes finishes the activity and No cancels the dialog;
     * because the dialog is cancelable, back or an outside tap also dismisses it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Are you sure want to go home ?");
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Activity_Erase_Auto.this.finish();
                } catch (Exception e) {
                    // handle silently
                }
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }

    /**
     * The visibility checks make a repeated call with the same argument do nothing, so a slide
     * runs only on a real change. When showing, the panel becomes visible before sliding up and
     * downUpLayout hides at the end. When hiding, downUpLayout returns at the start and the panel
     * becomes GONE only at the end, so the slide-down can still be seen.
     */
    private void setBottomPanelVisible(boolean isVisible) {
        if (isVisible) {
            if (upButtonsLayout.getVisibility() != View.VISIBLE) {
                upButtonsLayout.setVisibility(View.VISIBLE);
                upButtonsLayout.startAnimation(slideUpAnimation);
                slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        downUpLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }

                    @Override
                    public void onAnimationStart(Animation animation) { }
                });
            }
        } else {
            if (upButtonsLayout.getVisibility() == View.VISIBLE) {
                upButtonsLayout.startAnimation(slideDownAnimation);
                slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        downUpLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        upButtonsLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Builds both EraserViews from Activity_Crop.croppedBitmap, scaled to the container's current
     * size. The top view gets the scaled image and the bottom view gets a tinted copy made by
     * createOverlay. It then installs the listeners that keep undo, redo and the cut panel in step
     * with the eraser.
     */
    @SuppressLint("NewApi")
    private void loadImage(Uri uri) {
        eraseView = new EraserView(this);
        overlayView = new EraserView(this);
        // If scaling or setup throws, the stack trace is printed and the steps below still run, so
        // the views are added without the intended image.
        try {
            Bitmap scaledBitmap = BitmapScaler.scaleBitmap(
                    Activity_Crop.croppedBitmap,
                    imageLayout.getWidth(),
                    imageLayout.getHeight());
            eraseView.setImageBitmap(scaledBitmap);
            overlayView.setImageBitmap(createOverlay(scaledBitmap));
            eraseView.setTouchEnabled(false);
            eraseView.setMode(0);
            eraseView.invalidate();
            // setProgress reports a change to onProgressChanged. Offset 500 therefore gives the
            // eraser +200 and radius 18 gives it 28. Threshold is applied only on
            // onStopTrackingTouch, so this initial 20 is not sent to the eraser here.
            offsetSeekBar.setProgress(500);
            radiusSeekBar.setProgress(18);
            thresholdSeekBar.setProgress(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainLayout = (RelativeLayout) findViewById(R.id.mainrelatiview);
        RelativeLayout.LayoutParams mainLayoutLps = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        mainLayoutLps.addRule(RelativeLayout.END_OF);
        // Clears any earlier views and resets the zoom scale to 1. The overlay is added first and
        // the eraser second, so the eraser draws on top of it.
        imageLayout.removeAllViews();
        imageLayout.setScaleX(1);
        imageLayout.setScaleY(1);
        imageLayout.addView(overlayView);
        imageLayout.addView(eraseView);
        mainLayout.setLayoutParams(mainLayoutLps);
        // The overlay uses mode 5 and ignores touch. It stays GONE until selectMode picks restore.
        overlayView.setMode(5);
        overlayView.setTouchEnabled(false);
        eraseView.invalidate();
        overlayView.setVisibility(View.GONE);
        // Swaps the undo and redo drawables and sets their enabled state. It goes through
        // setButtonState, so the change is applied on the UI thread whichever thread reports it.
        eraseView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoStateChanged(boolean enabled) {
                if (enabled) {
                    setButtonState(undoButton, R.drawable.unpressundo, enabled);
                } else {
                    setButtonState(undoButton, R.drawable.pressundo, enabled);
                }
            }

            @Override
            public void onRedoStateChanged(boolean enabled) {
                if (enabled) {
                    setButtonState(redoButton, R.drawable.unpressredo, enabled);
                } else {
                    setButtonState(redoButton, R.drawable.pressrendo1, enabled);
                }
            }
        });
        // The eraser reports an action mode. Mode 5 hides the offset and threshold panel that the
        // inside and outside cut buttons revealed; the work is posted to the UI thread because it
        // changes views.
        eraseView.setActionListener(new EraserView.EraserActionListener() {
            @Override
            public void onAction(int mode) {
                runOnUiThread(new HideOffsetRunnable(mode));
            }
            class HideOffsetRunnable implements Runnable {
                final int mode;
                HideOffsetRunnable(int mode) {
                    this.mode = mode;
                }
                @Override
                public void run() {
                    if (mode == 5) {
                        offsetRelThresholdLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void updateButtonStates(int mode) {
        runOnUiThread(new ButtonModeRunnable(mode));
    }

    /**
     * Does not change the button directly. It queues a ButtonStateUpdater, so the background and
     * enabled state are applied together on the UI thread.
     */
    public void setButtonState(ImageView button, int drawableRes, boolean enabled) {
        runOnUiThread(new ButtonStateUpdater(button, drawableRes, enabled));
    }

    /**
     * Keeps the target view, drawable and enabled flag so that both changes can be applied later
     * in one UI-thread pass.
     */
    class ButtonStateUpdater implements Runnable {
        final ImageView view;
        final int resId;
        final boolean enabled;
        ButtonStateUpdater(ImageView view, int resId, boolean enabled) {
            this.view = view;
            this.resId = resId;
            this.enabled = enabled;
        }
        @Override
        public void run() {
            view.setBackgroundResource(resId);
            view.setEnabled(enabled);
        }
    }

    class ButtonModeRunnable implements Runnable {
        final int mode;
        ButtonModeRunnable(int mode) {
            this.mode = mode;
        }
        @Override
        public void run() {
            if (mode == 2) {
                lassoButton.startAnimation(scaleAnimation);
                lassoButton.setEnabled(true);
                autoButton.setEnabled(false);
            }
            if (mode == 1) {
                autoButton.startAnimation(scaleAnimation);
                autoButton.setEnabled(true);
                manualButton.setEnabled(false);
            }
            if (mode == 4) {
                zoomButton.startAnimation(scaleAnimation);
                zoomButton.setEnabled(true);
                restoreButton.setEnabled(false);
            }
            if (mode == 3) {
                restoreButton.startAnimation(scaleAnimation);
                restoreButton.setEnabled(true);
                lassoButton.setEnabled(false);
            }
            if (mode == 5) {
                cutOutsideLayout.startAnimation(scaleAnimation);
                cutInsideLayout.startAnimation(scaleAnimation);
                offsetRelThresholdLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Produces a bitmap with the same size and config as the input. It draws the source first,
     * then floods the whole canvas with green at alpha 80 of 255, about 31%. Opaque pixels get a
     * green wash and fully transparent pixels become translucent green.
     */
    public Bitmap createOverlay(Bitmap inputBitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(
                inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        canvas.drawBitmap(inputBitmap, 0.0F, 0.0F, null);
        canvas.drawPaint(paint);
        return outputBitmap;
    }

    /**
     * Gives the tab and view matching id the selected colour only when highlight is true; every
     * other tab and view, or the match when highlight is false, becomes transparent. It then shows
     * that mode's control panel and heading, sets the overlay's visibility and passes the zoom
     * scale to the eraser.
     */
    @SuppressLint("NewApi")
    public void selectMode(int id, boolean highlight) {
        for (int i = 0; i < modeTabs.length; i++) {
            if (modeTabs[i].getId() != id) {
                modeTabs[i].setBackgroundColor(Color.TRANSPARENT);
                modeViews[i].setBackgroundColor(Color.TRANSPARENT);
            } else if (highlight) {
                modeTabs[i].setBackgroundColor(getResources().getColor(R.color.selected));
                modeViews[i].setBackgroundColor(getResources().getColor(R.color.selected));
            } else {
                modeTabs[i].setBackgroundColor(Color.TRANSPARENT);
                modeViews[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if (id == R.id.manualrelatiview) {
            // Inverts the offset mapping so the bar shows the eraser's current value; for example,
            // offset -50 becomes progress 250. Setting the progress writes that same offset back
            // through OffsetChangeListener.
            offsetSeekBar.setProgress(eraseView.getOffset() + centerOffset);
            offsetRadiusLayout.setVisibility(View.VISIBLE);
            offsetThresholdLayout.setVisibility(View.GONE);
            lassoLayout.setVisibility(View.GONE);
            headingText.setText(getResources().getString(R.string.btn_erase));
        }
        if (id == R.id.auto_relatiview) {
            secondOffsetSeekBar.setProgress(eraseView.getOffset() + centerOffset);
            offsetRadiusLayout.setVisibility(View.GONE);
            offsetThresholdLayout.setVisibility(View.VISIBLE);
            lassoLayout.setVisibility(View.GONE);
            headingText.setText(getResources().getString(R.string.btn_auto));
        }
        if (id == R.id.lassoo_relativeview) {
            thirdOffsetSeekBar.setProgress(eraseView.getOffset() + centerOffset);
            offsetRadiusLayout.setVisibility(View.GONE);
            offsetThresholdLayout.setVisibility(View.GONE);
            lassoLayout.setVisibility(View.VISIBLE);
            headingText.setText(getResources().getString(R.string.btn_lasso));
        }
        if (id == R.id.resotre_relatiview) {
            offsetSeekBar.setProgress(eraseView.getOffset() + centerOffset);
            offsetRadiusLayout.setVisibility(View.VISIBLE);
            offsetThresholdLayout.setVisibility(View.GONE);
            lassoLayout.setVisibility(View.GONE);
            headingText.setText(getResources().getString(R.string.btn_restore));
        }
        if (id == R.id.zoom_relatiview) {
            offsetRadiusLayout.setVisibility(View.GONE);
            offsetThresholdLayout.setVisibility(View.GONE);
            lassoLayout.setVisibility(View.GONE);
            headingText.setText(getResources().getString(R.string.btn_zoom));
        }
        // The tinted copy beneath the eraser is made visible only for restore, so erased areas
        // show it through.
        if (id == R.id.resotre_relatiview) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
        // Every mode except zoom passes the container's current X scale to the eraser; zoom skips
        // this call.
        if (id != R.id.zoom_relatiview) {
            eraseView.updateScale(imageLayout.getScaleX());
        }
    }

    /**
     * Reads the display size with getSize. If the platform lacks that method, it falls back to the
     * deprecated getWidth and getHeight.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display d) {
        Point size = new Point();
        try {
            d.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = d.getWidth();
            size.y = d.getHeight();
        }
        return size;
    }

    /**
     * The ad view is checked for null because it is looked up inside the ad setup try block. It is
     * destroyed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Ads resume after the activity resumes and pause before the activity pauses.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * The threshold is applied only when the user lifts their finger, not while dragging, and the
     * value is progress plus 10. Progress 20 gives 30, and the smallest possible threshold is 10.
     */
    class ThresholdChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            eraseView.setThreshold(seekBar.getProgress() + 10);
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }
    }

    /**
     * The radius updates live while dragging, and the value is progress plus 10. Progress 18 gives
     * radius 28; progress 0 still gives 10.
     */
    class RadiusChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setRadius(progress + 10);
            eraseView.invalidate();
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    }

    /**
     * The offset updates live for any of the three bars and is progress minus centerOffset.
     * Progress 500 gives +200 and progress 100 gives -200.
     */
    class OffsetChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setOffset(progress - centerOffset);
            eraseView.invalidate();
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    }

    /**
     * Runs on a worker thread. It posts the undo to the UI thread, where the view can be changed,
     * then sleeps 500 ms so the progress dialog stays up for about half a second. The dismiss call
     * sits outside the try block, so the dialog closes even if the sleep is interrupted.
     */
    class UndoTask implements Runnable {
        final ProgressDialog dialog;
        UndoTask(ProgressDialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void run() {
            try {
                runOnUiThread(new UndoRunnable());
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
        class UndoRunnable implements Runnable {
            @Override
            public void run() {
                eraseView.undo();
            }
        }
    }

    /**
     * Mirrors UndoTask for redo: it posts the redo to the UI thread, waits about 500 ms, then
     * dismisses the dialog regardless of any exception.
     */
    class RedoTask implements Runnable {
        final ProgressDialog dialog;
        RedoTask(ProgressDialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void run() {
            try {
                runOnUiThread(new RedoRunnable());
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
        class RedoRunnable implements Runnable {
            @Override
            public void run() {
                eraseView.redo();
            }
        }
    }

    class NoopDialogClickListener implements View.OnClickListener {
        final Dialog dialog;
        NoopDialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) { }
    }

    class DismissDialogClickListener implements View.OnClickListener {
        final Dialog dialog;
        DismissDialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    class TutorialListener implements TutorialOverlay.VisibilityListener {
        @Override
        public void onHidden(View view) {
            downUpLayout.setVisibility(View.VISIBLE);
            upButtonsLayout.setVisibility(View.GONE);
        }

        @Override
        public void onShown(View view) { }

        class SkipTutorialClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("needForTut", false);
                editor.commit();
                finish();
            }
        }
    }

    /**
     * This task is posted to imageLayout in onCreate. It runs once layout is done and passes the
     * intent's data URI to loadImage.
     */
    class LoadImageTask implements Runnable {
        @Override
        public void run() {
            loadImage(getIntent().getData());
        }
    }

    public static Bitmap tempBitmap;
    public static String imagePath;
}
