/*
 * Robolectric tests of the status saver screen: a bare AppCompatActivity hosts
 * StatusSaverGlobalFragment, whose child fragments include the preview tab and the saved tab. Each
 * test starts with WhatsApp installed and a statuses folder holding a video, an image and a text
 * file. The tab, grid, menu and toggle helpers all read the host that openStatusesTab sets, so it
 * must run first. Each click, toggle or lifecycle change is followed by idling the main looper, so
 * that posted work has run before the asserts.
 */
package com.taldelia.waagent;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taldelia.waagent.pro.fragments.StatusSaverGlobalFragment;
import com.taldelia.waagent.pro.fragments.StatusSaverInFragments.StatusPreviewFragment;
import com.taldelia.waagent.pro.fragments.StatusSaverInFragments.StatusesDownloadedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class StatusSaverTest {

    @org.junit.Rule
    public final FreshProcess freshProcess = new FreshProcess();

    /**
     * Used for expected strings, for the files folder where saved statuses land, and, through its
     * shadow, for the activities that sharing starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the tests fill with statuses; in these tests the preview tab's cards follow what
     * is in it.
     */
    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    private AppCompatActivity host;
    private org.robolectric.android.controller.ActivityController<AppCompatActivity> hostController;

    @Before
    public void whatsAppWithStatuses() throws Exception {
        // Robolectric's MimeTypeMap starts with no extensions, so these mappings give jpg, mp4 and
        // txt their types for the code under test.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        WhatsAppPosts.installWhatsApp();
        statuses.mkdirs();
        Files.write(new File(statuses, "b.mp4").toPath(), new byte[]{0});
        // b.mp4 gets a modification time of 1000 ms, long before a.jpg, which is written next, so
        // newest first puts a.jpg at position 0 and b.mp4 at position 1.
        new File(statuses, "b.mp4").setLastModified(1000);
        Files.write(new File(statuses, "a.jpg").toPath(), new byte[]{0});
        // A text file that no tab is expected to show: three files on disk, two cards in the
        // preview.
        Files.write(new File(statuses, "notes.txt").toPath(), new byte[]{0});
    }

    private void openStatusesTab() {
        // Each call builds a new host and a new StatusSaverGlobalFragment, so fragments fetched
        // earlier belong to the old host. Tests call it again to see the tab as if just opened.
        hostController = Robolectric.buildActivity(AppCompatActivity.class).setup().visible();
        host = hostController.get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new StatusSaverGlobalFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // Only the host's first fragment, the global fragment, is searched, and only among its
        // child fragments; the first of the requested type is returned.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static RecyclerView grid(Fragment tab) {
        return tab.requireView().findViewById(R.id.statuses_recycler_view);
    }

    private static TextView emptyView(Fragment tab) {
        return tab.requireView().findViewById(R.id.emptyView);
    }

    /** Builds the options menu the way the toolbar does, which also applies the stored filter. */
    private Menu menu(Fragment tab) {
        // The popup only supplies an empty Menu for onCreateOptionsMenu to fill; it is never
        // shown.
        Menu menu = new PopupMenu(host, tab.requireView()).getMenu();
        tab.onCreateOptionsMenu(menu, host.getMenuInflater());
        return menu;
    }

    private void toggle(Fragment tab, int itemId) {
        // A fresh menu is built each time, so the selected item carries the checked state the tab
        // set from the stored filter.
        tab.onOptionsItemSelected(menu(tab).findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewListsImagesAndVideosNewestFirst() {
        openStatusesTab();
        RecyclerView grid = grid(tab(StatusPreviewFragment.class));
        // Two of the three files are shown, with the text file left out; the still image has no
        // play icon and the video has one.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.play_icon).getVisibility());

        for (File file : statuses.listFiles()) {
            file.delete();
        }
        openStatusesTab();
        assertEquals(app.getString(R.string.no_statuses_to_preview_empty_text),
                emptyView(tab(StatusPreviewFragment.class)).getText().toString());
    }

    @Test
    public void aVideoCardShowsItsVideo() {
        openStatusesTab();
        // Card 1 is b.mp4, the older file, so its dialog hides the image view and hands the file's
        // path to the video view.
        grid(tab(StatusPreviewFragment.class)).getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.imageView).getVisibility());
        VideoView video = dialog.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(new File(statuses, "b.mp4").getPath(), shadowOf(video).getVideoPath());
    }

    @Test
    public void comingBackShowsTheNewStatusesOfTheTickedType() throws Exception {
        for (File file : statuses.listFiles()) {
            file.delete();
        }
        openStatusesTab();
        StatusPreviewFragment preview = tab(StatusPreviewFragment.class);
        // Both types start ticked, and toggling video leaves only images, so of the two files
        // written while away only a.jpg should appear.
        toggle(preview, R.id.video_check);

        // The user watches statuses in WhatsApp and comes back.
        hostController.pause().stop();
        Files.write(new File(statuses, "a.jpg").toPath(), new byte[]{0});
        Files.write(new File(statuses, "b.mp4").toPath(), new byte[]{0});
        // The tab is not reopened, so the count below depends on the tab refreshing when the same
        // host comes back to the foreground.
        hostController.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, grid(preview).getVisibility());
        assertEquals(1, grid(preview).getAdapter().getItemCount());

        // The statuses expire while the user is away.
        hostController.pause().stop();
        for (File file : statuses.listFiles()) {
            file.delete();
        }
        hostController.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid(preview).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, emptyView(preview).getVisibility());
    }

    @Test
    public void typeFilterRules() throws Exception {
        openStatusesTab();
        StatusPreviewFragment preview = tab(StatusPreviewFragment.class);

        toggle(preview, R.id.video_check);
        assertEquals(1, grid(preview).getAdapter().getItemCount());

        // With images off as well, no type is ticked, and the empty view shows the text for that
        // case rather than the no-statuses text.
        toggle(preview, R.id.images_check);
        assertEquals(View.VISIBLE, emptyView(preview).getVisibility());
        assertEquals(app.getString(R.string.empty_view_no_files_types_check), emptyView(preview).getText().toString());

        toggle(preview, R.id.video_check);
        assertEquals(1, grid(preview).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid(preview).getChildAt(0).findViewById(R.id.play_icon).getVisibility());

        // The choice is stored and shared with the saved tab.
        openStatusesTab();
        // The new host reads the stored choice: the saved tab's menu shows images unticked and
        // video ticked.
        Menu menu = menu(tab(StatusesDownloadedFragment.class));
        assertFalse(menu.findItem(R.id.images_check).isChecked());
        assertTrue(menu.findItem(R.id.video_check).isChecked());

        // Saving the video leaves a saved image out of the saved tab.
        Files.write(new File(app.getFilesDir(), "myParent_statuses/c.jpg").toPath(), new byte[]{0});
        // Building the preview's menu applies the stored filter to the new preview tab, so its
        // card 0 is the video b.mp4.
        menu(tab(StatusPreviewFragment.class));
        shadowOf(Looper.getMainLooper()).idle();
        grid(tab(StatusPreviewFragment.class)).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved folder now holds c.jpg and the saved video; with only video ticked, 1 card is
        // expected.
        assertEquals(1, grid(tab(StatusesDownloadedFragment.class)).getAdapter().getItemCount());

    }

    @Test
    public void savingAStatusShowsItInTheSavedTabWhereItIsSharedAndDeleted() {
        openStatusesTab();
        StatusesDownloadedFragment saved = tab(StatusesDownloadedFragment.class);
        assertEquals(View.VISIBLE, emptyView(saved).getVisibility());

        grid(tab(StatusPreviewFragment.class)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageView).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File copy = new File(app.getFilesDir(), "myParent_statuses/a.jpg");
        // The copy goes to myParent_statuses under the app's files folder, and the saved tab
        // updates without being reopened.
        assertTrue(copy.exists());
        assertEquals(View.GONE, emptyView(saved).getVisibility());
        assertEquals(1, grid(saved).getAdapter().getItemCount());

        // The grid is measured and laid out by hand at 1200 by 3000 pixels so that it has a child
        // view to click.
        grid(saved).measure(0, 0);
        grid(saved).layout(0, 0, 1200, 3000);
        grid(saved).getChildAt(0).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity wraps the share intent in EXTRA_INTENT; the stream it shares is a
        // content URI whose authority is the app's provider.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.taldelia.waagent.pro.provider", uri.getAuthority());

        // Delete, then confirm in the next dialog: the copy is removed and the saved tab falls
        // back to its empty view.
        options.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(copy.exists());
        assertEquals(View.VISIBLE, emptyView(saved).getVisibility());
    }
}
