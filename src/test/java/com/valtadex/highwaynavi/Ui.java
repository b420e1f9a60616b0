package com.valtadex.highwaynavi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user does on the screens: pick from the dialog on top, wait for the network. */
final class Ui {
    private Ui() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items of the dialog on top. */
    static List<String> items() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        CharSequence[] items = shadowOf(dialog).getItems();
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = items[i].toString();
        }
        return Arrays.asList(texts);
    }

    /** Taps the item with this text in the dialog on top. */
    static void choose(String item) {
        int index = items().indexOf(item);
        if (index < 0) {
            fail(item + " not in " + items());
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Lets the main looper run what the app's threads post, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /** Every text view in the tree under view, in the order the screen lays them out. */
    static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<TextView>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
