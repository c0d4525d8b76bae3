/*
 * Checks three of the app's dialogs under Robolectric, using a bare Activity as their host. For
 * each dialog the test checks that the texts it sets reach the matching views in the layout, and
 * that each button closes the dialog. One shared calls list records every listener run across all
 * three dialogs. Its final contents show that the cancel and close buttons fired nothing, and that
 * the okay and main buttons fired once each, in that order. Each dialog is fetched back with
 * ShadowDialog.getLatestDialog right after its first show().
 */
package com.rallavik.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.rallavik.android.AppTest;
import com.rallavik.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LibraryDialogsTest extends AppTest {

    @Test
    public void dialogsShowTheirTextsAndCallTheirListenersOrJustClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();

        ConfirmationDialog confirmation = new ConfirmationDialog(activity);
        confirmation.setTitle("Delete?");
        confirmation.setMessage("It will be gone.");
        confirmation.setOkayText("Delete");
        confirmation.setListener(() -> calls.add("confirmed"));
        confirmation.show();
        // This reference is kept after the second show(), so the later okay click goes to this
        // same Dialog instance.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Delete?", text(shown, R.id.tv_title));
        assertEquals("It will be gone.", text(shown, R.id.tv_message));
        assertEquals("Delete", text(shown, R.id.okay));
        // The cancel label is never set above, so this checks its default text.
        assertEquals("Cancel", text(shown, R.id.cancel));
        shown.findViewById(R.id.cancel).performClick();
        assertFalse(shown.isShowing());
        // Cancel closed the dialog without running the listener, so calls is still empty.
        assertTrue(calls.isEmpty());
        confirmation.show();
        shown.findViewById(R.id.okay).performClick();
        assertFalse(shown.isShowing());
        assertEquals(List.of("confirmed"), calls);

        ProceedDialog proceed = new ProceedDialog(activity);
        proceed.setTitle("Join the chat");
        proceed.setMessage("Say hello.");
        proceed.setButtonText("Join");
        proceed.show();
        Dialog proceedShown = ShadowDialog.getLatestDialog();
        // The listener is attached after show() and records whether the dialog is still up when it
        // runs. The expected "proceeded while showing" means the listener runs before the dialog
        // dismisses itself.
        proceed.setListener(() -> calls.add("proceeded while " + (proceedShown.isShowing() ? "showing" : "closed")));
        assertEquals("Join the chat", text(proceedShown, R.id.tv_title));
        assertEquals("Say hello.", text(proceedShown, R.id.tv_message));
        assertEquals("Join", text(proceedShown, R.id.button));
        // The close view dismisses without calling the listener, so calls still holds only
        // "confirmed".
        proceedShown.findViewById(R.id.close).performClick();
        assertFalse(proceedShown.isShowing());
        proceed.show();
        proceedShown.findViewById(R.id.button).performClick();
        assertFalse(proceedShown.isShowing());
        assertEquals(List.of("confirmed", "proceeded while showing"), calls);

        MessageDialog message = new MessageDialog(activity);
        // This overload takes a string resource id, and the expected English text comes from the
        // default resources.
        message.setMessage(R.string.please_upload_a_photo);
        message.show();
        Dialog messageShown = ShadowDialog.getLatestDialog();
        assertEquals("Please upload a photo", text(messageShown, R.id.message));
        // The okay label is not set, so its expected value is read from the resources.
        assertEquals(activity.getString(R.string.label_okay), text(messageShown, R.id.okay));
        messageShown.findViewById(R.id.okay).performClick();
        assertFalse(messageShown.isShowing());
    }

    /**
     * The cast requires the id to name a TextView, or a subclass such as Button, in the dialog's
     * layout. An id missing from the layout gives null, and the getText call then fails.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
