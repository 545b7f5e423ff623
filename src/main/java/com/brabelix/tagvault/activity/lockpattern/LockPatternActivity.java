package com.brabelix.tagvault.activity.lockpattern;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.app.AppController;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a new pattern: the user draws it (at least 4 dots) and draws it again to confirm.
 * The result carries the pattern's SHA-1 ({@link LockPatternUtils#patternToSha1}) as a char
 * array in {@link #EXTRA_PATTERN}. Cancel or back returns RESULT_CANCELED.
 */
public class LockPatternActivity extends AppCompatActivity {

    private static final String TAG = LockPatternActivity.class.getSimpleName();

    /** Result extra: the SHA-1 of the new pattern, as a char array. */
    public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".PATTERN";

    private static final String EXTRA_TITLE = LockPatternActivity.class.getName() + ".TITLE";

    private static final int MIN_CELLS = 4;

    private TextView tvLockPatternMessage;
    private LockPatternView lockPatternViewCreator;
    private Button btnLockPatternCancel;

    /** The first drawing, kept until it is confirmed; null while none is drawn. */
    private List<LockPatternView.Cell> firstPattern;

    /**
     * Builds the intent that starts the pattern creator.
     */
    public static class IntentBuilder {

        private final Intent intent;

        private IntentBuilder(Context context) {
            intent = new Intent(context, LockPatternActivity.class);
        }

        public static IntentBuilder newPatternCreator(Context context) {
            return new IntentBuilder(context);
        }

        public IntentBuilder setTitle(CharSequence title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        getWidgetReferences();
        bindEventHandler();
        initializeValues();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.stateCounter++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.stateCounter--;
    }

    private void getWidgetReferences() {
        tvLockPatternMessage = (TextView) findViewById(R.id.tvLockPatternMessage);
        lockPatternViewCreator = (LockPatternView) findViewById(R.id.lockPatternViewCreator);
        btnLockPatternCancel = (Button) findViewById(R.id.btnLockPatternCancel);
    }

    private void bindEventHandler() {
        lockPatternViewCreator.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                lockPatternViewCreator.removeCallbacks(mLockPatternViewReLoader);
                lockPatternViewCreator.setDisplayMode(LockPatternView.DisplayMode.Correct);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                doCheckPattern(pattern);
            }
        });

        btnLockPatternCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initializeValues() {
        CharSequence title = getIntent().getCharSequenceExtra(EXTRA_TITLE);
        if (title != null)
            setTitle(title);
        tvLockPatternMessage.setText("Draw an unlock pattern");
    }

    // Clears a refused pattern so the user can draw again
    private final Runnable mLockPatternViewReLoader = new Runnable() {
        @Override
        public void run() {
            lockPatternViewCreator.removeCallbacks(mLockPatternViewReLoader);
            lockPatternViewCreator.clearPattern();
            lockPatternViewCreator.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }
    };

    /**
     * First drawing: needs at least {@link #MIN_CELLS} dots. Second drawing: must repeat the
     * first one, else the user starts over; when it does, the pattern is returned.
     */
    private void doCheckPattern(List<LockPatternView.Cell> pattern) {
        if (firstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                tvLockPatternMessage.setText("Connect at least " + MIN_CELLS + " dots. Try again.");
                showWrongPattern();
            } else {
                firstPattern = new ArrayList<>(pattern);
                tvLockPatternMessage.setText("Draw the pattern again to confirm");
                lockPatternViewCreator.clearPattern();
            }
        } else if (firstPattern.equals(pattern)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN,
                    LockPatternUtils.patternToSha1(pattern).toCharArray()));
            finish();
        } else {
            firstPattern = null;
            tvLockPatternMessage.setText("The patterns don't match. Draw a new pattern.");
            showWrongPattern();
        }
    }

    private void showWrongPattern() {
        lockPatternViewCreator.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        lockPatternViewCreator.postDelayed(mLockPatternViewReLoader, 1000);
    }
}
