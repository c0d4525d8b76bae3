/*
 * Renders one activity post row and turns taps into either navigation to the activity's details or
 * a join or cancel request. bind stores the post and fills every view, and onClick later reads
 * that stored post, so a click acts on the most recently bound post. Join and cancel taps swap the
 * buttons for a loading indicator. They then hand the PostActionListener an ActivityJoin built
 * from the post id and the session user id, and the row stays in that loading state until it is
 * bound again. updateJoinState decides which join control appears from the creator, the buddy list
 * and whether the activity has started.
 */
package com.rallavik.android.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallavik.api.StringUtils;
import com.rallavik.date.DateUtils;
import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.ActivityJoin;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.android.R;
import com.rallavik.android.library.ApiRequest;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.screens.base.Navigator;
import com.wang.avi.AVLoadingIndicatorView;
import com.willy.ratingbar.ScaleRatingBar;

public class PostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Activity activity;
    private View itemView;
    /**
     * Set on each bind; onClick builds its request from it.
     */
    private ActivityPost event;

    private FrameLayout joinLayout;
    private TextView joinButton;
    private TextView cancelButton;
    private AVLoadingIndicatorView progressBar;

    /**
     * Fetched once per holder. Its id drives the creator and buddy checks on every bind.
     */
    private UserSession currentUser;
    private TextView titleView;
    private TextView placeView;

    private PostActionListener listener;

    public PostHolder(Activity activity, View itemView, PostActionListener listener) {
        super(itemView);
        
        this.activity = activity;
        this.itemView = itemView;
        this.listener = listener;

        currentUser = UserSession.getInstance(activity);
    }

    /**
     * Views are looked up again on each bind rather than cached in the constructor.
     */
    public void bind(ActivityPost event) {
        this.event = event;

        loadPhoto();
        
        showViews();
        
        showSchedule();

        // These two fields must be set before showTitle and showPlace, which read them.
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        placeView = (TextView) itemView.findViewById(R.id.tv_place);
        
        showTitle();

        showPlace();

        showCreator();

        showRating();

        // initJoinViews has to run first because updateJoinState uses the join views it assigns.
        initJoinViews();

        updateJoinState();

    }

    private void loadPhoto() {
        ImageView photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
        photoView.setOnClickListener(this);

        // photo is half as high as the screen is wide
        ViewGroup.LayoutParams params = photoView.getLayoutParams();
        // On a screen 1080 pixels wide, the photo is 540 pixels tall.
        params.height = ApiRequest.getScreenWidth(activity) / 2;
        photoView.setLayoutParams(params);

        Glide.with(activity)
                .load(event.getFileUrl())
                .into(photoView);
    }

    private void showViews() {
        TextView viewsView = (TextView) itemView.findViewById(R.id.tv_views);

        // Zero hides the count, 1 uses the singular string, and any other count, such as 7, is
        // passed to format_views.
        if (event.getViews() == 0) {
            viewsView.setVisibility(View.GONE);

        } else {
            viewsView.setVisibility(View.VISIBLE);

            if (event.getViews() == 1) {
                viewsView.setText(R.string.one_view);
            } else {
                viewsView.setText(String.format(activity.getString(R.string.format_views), event.getViews()));
            }

            // The click listener is attached only on the visible branch.
            viewsView.setOnClickListener(this);
        }
    }

    private void showSchedule() {
        TextView monthView = (TextView) itemView.findViewById(R.id.tv_schedule_month);
        monthView.setOnClickListener(this);
        
        TextView dateView = (TextView) itemView.findViewById(R.id.tv_schedule_date);
        dateView.setOnClickListener(this);

        TextView yearView = (TextView) itemView.findViewById(R.id.tv_schedule_year);
        yearView.setOnClickListener(this);
        
        // Month and day are always shown. The current year comes from HongKongDates.nowMillis() and is
        // compared to the start year as formatted strings.
        monthView.setText(DateUtils.formatMonthAbbrev(event.getStartSchedule()).toUpperCase());
        dateView.setText(DateUtils.formatDayOfMonth(event.getStartSchedule()));
        
        // the year is only shown when it differs from the current one
        if (DateUtils.formatYear(HongKongDates.nowMillis())
                .equals(DateUtils.formatYear(event.getStartSchedule()))) {
            
            yearView.setVisibility(View.GONE);
            
        } else {
            yearView.setVisibility(View.VISIBLE);
            yearView.setText(
                    DateUtils.formatYear(event.getStartSchedule()));
        }
    }

    private void showTitle() {
        titleView.setOnClickListener(this);
        
        // With no title, the place name takes the title's spot, and showPlace relies on this.
        if (StringUtils.isEmpty(event.getTitle())) {
            titleView.setText(event.getPlace());

        } else {
            titleView.setText(
                    event.getTitle());
        }
    }

    private void showPlace() {
        placeView.setOnClickListener(this);

        String placeText;
        
        // Without a title the place is already in the title view, so this line shows the address
        // instead.
        if (StringUtils.isEmpty(event.getTitle())) {
            
            placeText = event.getAddress();
            
            // Hidden when there is no address or when it equals the place, so a post with an empty
            // title and the same place and address text shows that text only once, in the title.
            if (StringUtils.isEmpty(event.getAddress()) || placeText.equals(event.getPlace())) {
                placeView.setVisibility(View.GONE);
            } else {
                placeView.setVisibility(View.VISIBLE);
            }
            
        } else {
            // With a title, the place line is always visible, even if the place is empty.
            placeText = event.getPlace();
            placeView.setVisibility(View.VISIBLE);
        }
        
        placeView.setText(placeText);
    }

    private void showCreator() {
        TextView nameView = (TextView) itemView.findViewById(R.id.tv_creator_name);
        nameView.setOnClickListener(this);

        String name = event.getCreator().getFullName();

        // A buddy count of 1 gives "Name & 1 buddy", 3 gives "Name & 3 buddies", and 0 leaves the
        // name alone.
        int buddies = event.getBuddyIds().size();
        if (buddies == 1) {
            name += " & " + buddies + " buddy";
        } else if (buddies > 1) {
            name += " & " + buddies + " buddies";
        }

        nameView.setText(name);
    }

    private void showRating() {
        ScaleRatingBar ratingBar = (ScaleRatingBar) itemView.findViewById(R.id.rating_bar);
        ratingBar.setRating(event.getCreator().getScore());
    }

    private void initJoinViews() {
        joinLayout = (FrameLayout) itemView.findViewById(R.id.fl_join);
        
        joinButton = (TextView) joinLayout.findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);

        cancelButton = (TextView) joinLayout.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        progressBar = (AVLoadingIndicatorView) joinLayout.findViewById(R.id.loading);
    }

    private void updateJoinState() {
        
        // The creator never sees join controls on their own post. The branch order matters: a user
        // who already joined keeps the cancel button after the activity starts, while a started
        // activity hides the join area only from users who have not joined.
        if (event.getCreator().getId() == currentUser.getId()) {
            joinLayout.setVisibility(View.GONE);
            
        } else {
            joinLayout.setVisibility(View.VISIBLE);
            
            if (event.containsBuddyId(currentUser.getId())) {
                showCancelButton();
                
            } else if (event.isStarted()) {
                joinLayout.setVisibility(View.GONE);
                
            } else {
                showJoinButton();
            }
        }
    }

    private void showJoinButton() {
        joinButton.setVisibility(View.VISIBLE);
        
        cancelButton.setVisibility(View.GONE);
        
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shown on a join or cancel tap. Nothing in this class clears it, so only the next bind
     * replaces it.
     */
    private void showLoading() {
        joinButton.setVisibility(View.GONE);
        
        cancelButton.setVisibility(View.GONE);
        
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showCancelButton() {
        joinButton.setVisibility(View.GONE);
        
        cancelButton.setVisibility(View.VISIBLE);
        
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Built on every click, including taps that only navigate, where it goes unused.
        ActivityJoin join = new ActivityJoin();
        join.setPostId(event.getId());
        join.setJoinerId(currentUser.getId());

        switch (v.getId()) {
            case R.id.btn_join:
                // The loading state hides both buttons, so a second tap cannot start another
                // request until the row is bound again.
                showLoading();
                listener.onJoinRequested(join);
                break;
            case R.id.btn_cancel:
                showLoading();
                listener.onCancelRequested(join);
                break;
            // Every other tap target on the row opens the same detail screen for the bound post.
            case R.id.iv_photo:
            case R.id.tv_creator_name:
            case R.id.tv_views:
            case R.id.tv_schedule_month:
            case R.id.tv_schedule_date:
            case R.id.tv_schedule_year:
            case R.id.tv_title:
            case R.id.tv_place:
                Navigator.openActivityDetail(activity, event);
                break;
            default:
                break;
        }
        
    }
    
    /**
     * PostAdapter implements this and turns each call into a request.
     */
    public interface PostActionListener {
        void onJoinRequested(ActivityJoin join);

        void onCancelRequested(ActivityJoin join);
    }
}
