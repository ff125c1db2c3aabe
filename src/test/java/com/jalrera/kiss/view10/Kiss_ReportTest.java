/*
 * Checks the report row of KT4_Main, which starts Kiss_Report for the signed-in user. With a
 * report on file, the screen asks DownloadManager for the PDF and, once the matching download
 * completes, starts a PDF viewer on a FileProvider URI. Without a report, it shows the no-record
 * dialog and makes no download request. Each test drives the menu through the fromKt4Main helper,
 * after TestServer has signed a user in.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;


/** KT4_Main's report row: the latest report's PDF, downloaded through DownloadManager and offered to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class Kiss_ReportTest {

    /**
     * Robolectric does not launch the next activity itself, so the intent the menu started is
     * captured, its target checked, and that same intent is used to build Kiss_Report;
     * populateItems lays out the rows so that child 4 exists to be clicked.
     */
    private static Kiss_Report fromKt4Main() {
        KT4_Main menu = Robolectric.buildActivity(KT4_Main.class).setup().get();
        ListView list = menu.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(Kiss_Report.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(Kiss_Report.class, i).setup().get();
    }

    @Test
    public void latestReportOpensInAPdfViewer() throws Exception {
        TestServer.signInDemo();
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The intent needs only its action and PDF type to mirror the one the screen sends, so
        // that the package manager resolves it to the registered viewer activity.
        view.setDataAndType(Uri.fromFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf")),
                "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, viewer);

        fromKt4Main();
        // No dialog means the demo user has a report, so the screen went on to request the
        // download.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // another download finishing first opens nothing
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).peekNextStartedActivity();
        // Passes when nothing was started or when the started activity was not a VIEW, so the
        // wrong download id must not open a viewer.
        assertFalse(started != null && Intent.ACTION_VIEW.equals(started.getAction()));

        // TestServer finishes the pending download and returns the file written, which is then
        // compared with the URI the screen hands out.
        File target = TestServer.completeTheDownload();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // shared through the app's FileProvider, as another app can't be handed a file URI
        assertEquals("enano.kiss.enano.provider", opened.getData().getAuthority());
        assertEquals(target.getName(), opened.getData().getLastPathSegment());
        // Without the read grant, the viewer app could not open the content URI.
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // ISO-8859-1 maps each byte to one char, so the first four bytes compare exactly with the
        // PDF signature.
        assertTrue(new String(Files.readAllBytes(target.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void noReportSaysSo() throws Exception {
        TestServer.signInNewUser("kt4r");
        Kiss_Report a = fromKt4Main();
        assertEquals(a.getString(R.string.error_no_record),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no report, the screen must not queue any download request.
        assertEquals(0, shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
