/*
 * Screen shown while offline: it shows a rounded, center-cropped image and lets the user leave
 * only once InternetUtils.isConnected reports a connection. The retry button and the back key run
 * the same check. On success it sets RESULT_OK and finishes, which InternetCheckActivity turns
 * into a reload call; otherwise it shows a toast saying the connection is still unavailable.
 */
package com.rallavik.android.library.internet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.rallavik.android.library.DpUtils;
import com.rallavik.android.library.R;
import com.rallavik.android.library.ToastUtils;

public class NoInternetScreen extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_no_internet);
        loadImage();
        setupRetryButton();
    }


    private void loadImage() {
        ImageView ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        // RoundedCorners takes pixels, so the 5 dp radius is converted for the device density
        // first.
        int cornerRadiusPx = DpUtils.dpToPx(this, 5);
        // Transforms run in order, so the corners are rounded on the cropped image, not on the
        // source bitmap.
        RequestOptions options = new RequestOptions().transforms(
                new CenterCrop(),
                new RoundedCorners(cornerRadiusPx)
        );
        Glide.with(this)
                .load(R.drawable.no_internet)
                .apply(options)
                .into(ivPhoto);
    }

    private void setupRetryButton() {
        Button btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
    }

    private void retryConnection() {
        if (InternetUtils.isConnected(this)) {
            setResult(RESULT_OK);
            finish();
            ToastUtils.cancelToast();
        } else {
            ToastUtils.showMessageRes(this, R.string.internet_is_still_not_available);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen: it leaves only when the connection is back, so
        // the previous screen cannot be reached while offline.
        retryConnection();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            retryConnection();
        }
    }
}
