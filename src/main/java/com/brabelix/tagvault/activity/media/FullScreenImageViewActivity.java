package com.brabelix.tagvault.activity.media;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.adapter.media.image.ImagePagerAdapter;
import com.brabelix.tagvault.utility.ExtendedViewPager;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.TouchImageView;

import java.util.ArrayList;

/**
 * FullScreenImageViewActivity class for show image as full screen
 */
public class FullScreenImageViewActivity extends BaseActivity {
    /**
     * Pager that shows one page per entry of imagePathList.
     */
    private ExtendedViewPager viewPagerFullImage;
    private PrintView pvPlaySlideShow, pvRotateImage;
    private TextView tvImageCounter;
    public int imageIndex; // Indicate selected image
    private Matrix matrix;
    private ArrayList<String> imagePathList;
    private CountDownTimer countDownTimer;
    public boolean isSlideShowPlaying = false; // For check slide show is playing
    /**
     * Holds the live activity; null before the first onCreate and after it is destroyed.
     */
    private static FullScreenImageViewActivity instance = null; // Variable for getting instance of  FullScreenImageViewActivity

    public static FullScreenImageViewActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any other setup so callbacks reached through getInstance() find this
        // activity.
        instance = FullScreenImageViewActivity.this;
        setContentView(R.layout.activity_full_screen_image_view);
        // The image loader is initialized before the pager adapter is created below.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initializeValues();
        // Widgets must be looked up before bindEventHandler attaches listeners to them.
        getWidgetReferences();
        bindEventHandler();
        matrix = new Matrix();

        // Get image file path list from previous selected activity
        imagePathList = getIntent().getStringArrayListExtra("imagePathList");
        // Falls back to the first image when no position is passed.
        imageIndex = getIntent().getIntExtra("clickedImagePosition", 0); // get clicked image position

        // Open selected image in viewPagerFullImage adapter
        viewPagerFullImage.setAdapter(new ImagePagerAdapter(FullScreenImageViewActivity.this, imagePathList));
        // Listeners are already bound, so the scroll to the clicked page also resets the matrix
        // and updates the counter.
        viewPagerFullImage.setCurrentItem(imageIndex, true);
    }

    // Rotate image clockwise when click on top rotate icon
    private void rotateCW() {

        // The current page is found by a tag equal to its position, so pages must be tagged with
        // their index.
        TouchImageView currentImage = (TouchImageView) viewPagerFullImage.findViewWithTag(viewPagerFullImage.getCurrentItem()).findViewById(R.id.ivtViewPagerImage);
        // This changes the actual rotation
        matrix.postRotate(90);
        // This displays the image on the given ImageView
        MainUtility.setBitmap(this, imagePathList.get(viewPagerFullImage.getCurrentItem()), matrix, currentImage);
        // Forces a redraw after the bitmap is replaced.
        currentImage.postInvalidate();
    }

    // Wait for 4 seconds for show next image to view pager
    private void waitForTimer() {
        // Fires once after 4000 ms; the 1000 ms ticks do nothing.
        countDownTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // On finish show next image
                if (imagePathList.size() > imageIndex) {
                    if (isSlideShowPlaying) {
                        // imageIndex is kept current by displayCurrentIndexPosition during the
                        // scroll, so each run moves one page on. Restarting the timer chains the
                        // next 4 second wait.
                        viewPagerFullImage.setCurrentItem((imageIndex + 1));
                        waitForTimer();
                    } else {
                        // If the show was stopped before the timer ran out, nothing advances.
                        this.cancel();
                    }
                }

            }
        }.start();


    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slide show ends with the screen, and the instance is let go.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Bind event handler of widgets
    private void bindEventHandler() {

        // Set page change listener of viewPagerFullImage
        viewPagerFullImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll resets the rotation, so turns never carry over to another page.
                matrix = new Matrix();
                displayCurrentIndexPosition();
            }

            @Override
            public void onPageSelected(int position) {
                if(isSlideShowPlaying) {
                    // Reaching the last page while playing toggles the show off and cancels the
                    // timer.
                    if ((imagePathList.size()-1) == position) {
                        onImageSlideShow();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set click event handler for start and stop the image slide sow
        pvPlaySlideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onImageSlideShow();

            }
        });

        // Set click event handler for rotate the image
        pvRotateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rotation is refused while playing, because the next page change would reset it.
                if (!isSlideShowPlaying) {
                    rotateCW();
                } else {
                    MainUtility.showToast(FullScreenImageViewActivity.this, getString(R.string.stop_slide_show));
                }

            }
        });
    }

    // Method for image slide show
    public void onImageSlideShow() {
        // The icon font is set before the play or pause glyph that depends on it.
        pvPlaySlideShow.setIconFont("fonts/material-design-iconic-font.ttf");
        if (isSlideShowPlaying) {
            MainUtility.showToast(getInstance(), getString(R.string.slide_show_stop));
            isSlideShowPlaying = false;
            pvPlaySlideShow.setIconText(getString(R.string.icon_play));
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else {

            // Starting needs at least one image after the current one. With 5 images, starting
            // works from index 0 to 3 but not from 4.
            if (imageIndex < imagePathList.size() - 1) {
                MainUtility.showToast(getInstance(), getString(R.string.slide_show_start));
                pvPlaySlideShow.setIconText(getString(R.string.icon_pause));
                isSlideShowPlaying = true;
                waitForTimer();
            } else {
                MainUtility.showToast(FullScreenImageViewActivity.this, getString(R.string.this_is_last_image));
            }
        }

    }

    // This method is for getting references of widgets
    private void getWidgetReferences() {
        viewPagerFullImage = (ExtendedViewPager) findViewById(R.id.viewPagerFullImageView);
        pvPlaySlideShow = (PrintView) findViewById(R.id.pvPlaySlideShow);
        pvRotateImage = (PrintView) findViewById(R.id.pvRotateImage);
        tvImageCounter = (TextView) findViewById(R.id.tvImageCounter);
    }

    private void initializeValues() {

    }

    /*
     * Helper method to set the counter index position which will show the number selected
     */
    public void displayCurrentIndexPosition() {
        // Keeps imageIndex in step with the pager, because the slide show timer reads it.
        imageIndex = viewPagerFullImage.getCurrentItem();
        // The counter is one-based: index 2 of 5 images shows "3/5".
        tvImageCounter.setText((imageIndex + 1) + "/" + imagePathList.size() );
    }

    /**
     * Position 0 is the centered page, -1 is one page to the left and 1 is one page to the right.
     */
    public class FadePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
               // The incoming page fades in: at position 0.25 its alpha is 0.75.
               view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // Scale goes from 1 at position 0 down to MIN_SCALE at 1. At 0.5 it is 0.75 + 0.25
                // * 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
