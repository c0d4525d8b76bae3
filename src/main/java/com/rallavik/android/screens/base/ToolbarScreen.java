/*
 * Base activity that switches to a no-action-bar theme and uses the layout's R.id.toolbar view as
 * the support action bar, with a title header, one text or icon button and a progress bar.
 * Subclasses must call setContentView before these setters, because each one finds the toolbar
 * with findViewById and does nothing when it is absent. Both button setters register this activity
 * as click listener and share one ToolbarClickListener, which onClick calls only for the
 * registered button. homeNavigation decides whether back and the up arrow open home or leave
 * normally.
 */
package com.rallavik.android.screens.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.util.ProgressTint;

/**
 * Screen with custom toolbar
 */
public abstract class ToolbarScreen extends BaseSyncScreen implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTextButton;
    private ImageView toolbarIconButton;
    private ProgressBar progressBar;
    private ToolbarClickListener toolbarListener;
    protected boolean homeNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before a subclass calls setContentView after super.onCreate, so the
        // views inflated then use it.
        setTheme(R.style.AppTheme_NoActionBar);
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        // The toolbar found here is also cached for getToolbar(), which returns null until this
        // has run.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (toolbar != null) {
            TextView header = (TextView) toolbar.findViewById(R.id.tv_toolbar_header);
            if (header != null) {
                header.setText(title);
            }
        }
    }

    public void setToolbarTextButton(String title, ToolbarClickListener listener) {
        // The listener is stored even when no toolbar or button view is found, and it replaces any
        // listener set by the other button setter.
        toolbarListener = listener;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbarTextButton = (TextView) toolbar.findViewById(R.id.tv_toolbar_button);
            if (toolbarTextButton != null) {
                toolbarTextButton.setText(title);
                toolbarTextButton.setVisibility(View.VISIBLE);
                toolbarTextButton.setOnClickListener(this);
            }
            hideProgressBar();
        }
    }

    public void setToolbarIconButton(int drawableResId, ToolbarClickListener listener) {
        toolbarListener = listener;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbarIconButton = (ImageView) toolbar.findViewById(R.id.iv_toolbar_button);
            if (toolbarIconButton != null) {
                toolbarIconButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(ToolbarScreen.this, drawableResId));
                toolbarIconButton.setVisibility(View.VISIBLE);
                toolbarIconButton.setOnClickListener(this);
            }
            // progressBar is only assigned in showProgressBar, so here it is hidden only if that
            // method has already run.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        // The progress bar is looked up again on each call and must exist in the layout, because
        // it is tinted and shown without a null check.
        progressBar = (ProgressBar) findViewById(R.id.pb_toolbar);
        ProgressTint.setProgressTint(ToolbarScreen.this, R.color.white, progressBar);
        progressBar.setVisibility(View.VISIBLE);
        if (toolbarIconButton != null) {
            toolbarIconButton.setVisibility(View.GONE);
        }
    }

    public void hideToolbarButton() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            RelativeLayout rl = (RelativeLayout) toolbar.findViewById(R.id.rl_toolbar_button);
            // When the toolbar is present, rl_toolbar_button must exist inside it, since the
            // result is used directly.
            rl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Matching by view id lets a subclass that overrides onClick pass every click to super.
        // Clicks on any other view have no effect here.
        if (toolbarListener != null
                        && ((toolbarTextButton != null && toolbarTextButton.getId() == v.getId())
                        || (toolbarIconButton != null && toolbarIconButton.getId() == v.getId()))) {
            toolbarListener.onToolbarButtonClick();
        }
    }

    public void setHomeNavigation(boolean homeNavigation) {
        this.homeNavigation = homeNavigation;
    }

    @Override
    public void onBackPressed() {
        if (homeNavigation) {
            Navigator.openHome(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the up arrow, finish() closes the screen when homeNavigation is off. Every item
        // still falls through to super, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            if (homeNavigation) {
                Navigator.openHome(this);
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public interface ToolbarClickListener {

        void onToolbarButtonClick();
    }
}
