package com.leaf.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvanex.android.sale_help.R;

/** Covers a screen while its data loads: a progress view, or the message of a failed load. */
public class LoadingView extends FrameLayout {
    private View loadingView;
    private TextView errorView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this frame and must hold leaf_loading_view and the TextView
        // leaf_error_view.
        LayoutInflater.from(context).inflate(R.layout.leaf_item_loading, this, true);
        loadingView = findViewById(R.id.leaf_loading_view);
        errorView = (TextView) findViewById(R.id.leaf_error_view);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    public void stopLoading() {
        // Hides the whole view; the inner views keep their state until the next show call.
        setVisibility(GONE);
    }

    /** Shows msg in place of the progress; with retry, a tap on it hands the click on to this view's listener. */
    public void showLoadFail(String msg, boolean retry) {
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        // The retry text goes on its own line under msg.
        errorView.setText(retry ? msg + "\n" + getContext().getString(R.string.leaf_retry_text) : msg);
        errorView.setOnClickListener(retry ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reaches the listener set on the LoadingView itself.
                performClick();
            }
        } : null);
        // A null listener leaves a view clickable, so this stops the message taking taps when
        // there is no retry.
        errorView.setClickable(retry);
    }
}
