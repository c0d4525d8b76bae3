/*
 * Feeds hand-written JSON replies straight into the onSuccess methods of GetActivities and
 * GetPost, with no request sent, and records what each listener delivers. Neither reply gives the
 * creator a numeric rating. In the feed reply UserRating is an empty string, and the single-post
 * reply has no rating field at all. The expected "Hike 0.0" twice means both parsers still build
 * the post, with the creator's score at zero, rather than reporting an exception.
 */
package com.rallavik.android.library.post;

import static org.junit.Assert.assertEquals;

import com.rallavik.android.AppTest;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.Group;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A reply whose creator has no "UserRating" still delivers its posts, unrated. */
public class CreatorRatingTest extends AppTest {

    /**
     * Both replies share these two objects, so the two parsers read the same post and creator
     * fields.
     */
    private static final String POST = "{\"id\": 7, \"title\": \"Hike\"}";
    private static final String CREATOR = "{\"id\": 3, \"first_name\": \"Ann\"}";

    @Test
    public void postsWithoutTheCreatorsRatingStillArrive() {
        List<String> delivered = new ArrayList<>();
        GetActivities.Listener feed = new GetActivities.Listener() {
            public void onOffset(int offset) {}
            public void onApiError(ErrorCode errorCode) {}
            // A parse failure would add "exception" here and break the expected list at the end.
            public void onException(Exception exception) { delivered.add("exception"); }
            public void onActivities(ArrayList<ActivityPost> acts, int noOfActs) {
                delivered.add(acts.get(0).getTitle() + " " + acts.get(0).getCreator().getScore());
            }
        };
        // Each feed entry holds Post, User and UserRating keys, and here UserRating is an empty
        // string.
        new GetActivities(feed).onSuccess("{\"activities\": [{\"Post\": " + POST + ", \"User\": " + CREATOR
                + ", \"UserRating\": \"\"}]}");
        // The id 7 passed to GetPost matches the id in POST. In this reply the creator's key is
        // "creator".
        new GetPost(RuntimeEnvironment.getApplication(), 7, new GetPost.Listener() {
            public void onPostLoaded(ActivityPost post, Group group) {
                delivered.add(post.getTitle() + " " + post.getCreator().getScore());
            }
            public void onApiError(ErrorCode errorCode) {}
            public void onException(Exception exception) { delivered.add("exception"); }
        }).onSuccess("{\"Post\": " + POST + ", \"creator\": " + CREATOR + "}");
        assertEquals(List.of("Hike 0.0", "Hike 0.0"), delivered);
    }
}
