/*
 * Builds LoginScreen through Robolectric's full activity lifecycle, then walks the view tree of
 * its window and prints it indented by depth. launch prints a header naming the baseUrl system
 * property, or its default when unset, and hands the decor view to print. print recurses into
 * every child of each ViewGroup.
 */
package com.rallavik.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallavik.android.screens.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher, LoginScreen, under Robolectric against the server at the baseUrl
 * setting, and prints what the screen shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        System.out.println("LoginScreen against " + System.getProperty("baseUrl", "http://localhost:8080") + " shows:");
        print(screen.getWindow().getDecorView(), "  ");
    }

    /**
     * A hidden view returns before the recursion, so its whole subtree is skipped. Only TextViews
     * (Button included) and views with an id print a line, for example `TextView #tv_title "Hi"`,
     * and each level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The entry name is looked up only when an id is set, because NO_ID has no resource entry
        // to name.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView || !id.isEmpty()) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
