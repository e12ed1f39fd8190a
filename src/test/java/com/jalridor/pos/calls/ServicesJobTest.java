/*
 * Tests the app's background services and crash path under Robolectric. start() installs a
 * recording default uncaught-exception handler, clears CrashHandler's static instance by
 * reflection and inits it again; stop() restores the handler that was found. The desk service is
 * started by hand from the intent the app queued, because Robolectric doesn't run started services
 * on its own. Crash logs are files whose names begin with crash- under
 * CommonFileds.crashInfoLogPath. The crash test clears them, crashes a thread, then waits for the
 * upload to the server to remove the file.
 */
package com.jalridor.pos.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.WelcomeActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.DeskService;
import com.jalridor.pos.common.JobSchedulerService;
import com.jalridor.pos.custom.dialog.UploadLocalOrderDialog;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.log.CrashHandler;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.managermachine.ManagerMachineActivity;
import com.jalridor.pos.order.bean.LocalModeOrderBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The program's services: the resident desk service, the job that keeps it up, crash records and the restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServicesJobTest {

    private PosHost host;
    /**
     * Exceptions that reach the recording handler, in order; the crash test reads the first one.
     */
    private final List<Throwable> ended = new ArrayList<>();
    /**
     * The handler found at start, restored in stop() so later tests in the same JVM get it back.
     */
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void start() throws ReflectiveOperationException {
        host = new PosHost();
        // A fresh process: the system's handler ends it on an uncaught exception, and the app's
        // start installs its crash handler in front of it (one process hosts every test here).
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));
        // Clearing the static instance lets getInstance() build a new one, so init() below runs
        // after this test's recorder is in place.
        java.lang.reflect.Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // The static running flag outlives each test within the one JVM, so it is reset before the
        // service assertions.
        DeskService.isRuning = false;
    }

    @After
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        host.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The service the program last asked the system to start, started as the system does. */
    private static ServiceController<DeskService> deskServiceStarted() {
        // getNextStartedService consumes the queued intent, so each call looks at the next start
        // request; the class check makes sure that request was the desk service.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("the desk service was asked for", intent);
        assertEquals(DeskService.class.getName(), intent.getComponent().getClassName());
        // Started the way the system does, with create and then startCommand with flags 0 and
        // start id 1; the controller is returned so the test can destroy it later.
        return Robolectric.buildService(DeskService.class, intent).create().startCommand(0, 1);
    }

    private static File[] crashLogs() {
        // listFiles gives null when the directory is missing, so that case becomes an empty array
        // and length checks stay valid.
        File[] logs = new File(CommonFileds.crashInfoLogPath).listFiles((dir, name) -> name.startsWith("crash-"));
        return logs == null ? new File[0] : logs;
    }

    /**
     * One pass through the services' life. Login starts the desk service in the foreground with
     * the run_now text and schedules one periodic keeper job. That job restarts the service after
     * it is destroyed. A thread crash is written to one file, which is uploaded with POS id 33
     * once a POS is opened and then deleted. Finally the restart entry relaunches WelcomeActivity
     * and clears the task.
     */
    @Test
    public void theDeskServiceRunsInFrontCrashesAreRecordedAndTheAppRestarts() throws Exception {
        ManageActivity office = (ManageActivity) host.login();
        ServiceController<DeskService> desk = deskServiceStarted();
        assertTrue(DeskService.isRuning);
        Notification shown = shadowOf(desk.get()).getLastForegroundNotification();
        assertEquals(app().getString(R.string.run_now), shadowOf(shown).getContentText());

        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo keeper = jobs.getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), keeper.getService().getClassName());
        assertTrue(keeper.isPeriodic());
        // Destroying the service clears the flag; the job's onStartJob, called with null
        // parameters, then queues the desk service again for deskServiceStarted to run.
        desk.destroy();
        assertFalse(DeskService.isRuning);
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        deskServiceStarted();
        assertTrue(DeskService.isRuning);

        // Files left by earlier runs are deleted so that the count below is exactly this crash's
        // one.
        for (File old : crashLogs()) {
            old.delete();
        }
        // The throw escapes the thread and reaches the installed handlers; join returns only after
        // the thread has ended, by which point the handler has run.
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("printer buffer overflow");
        });
        failing.start();
        failing.join();
        assertEquals("printer buffer overflow", ended.get(0).getMessage());
        assertEquals(1, crashLogs().length);

        // The upload is awaited after a POS is opened; the request carries the log text and this
        // POS's id.
        CallsSteps.openPos(office, "Pickup Desk");
        CallsSteps.opened(office, ManagerMachineActivity.class);
        ShiftSteps.waitFor("the crash log sent", () -> host.server.received("insert_crash_log").size() > 0);
        assertTrue(host.server.received("insert_crash_log").get(0).str("log_content").contains("printer buffer overflow"));
        assertEquals("33", host.server.received("insert_crash_log").get(0).str("pos_id"));
        // The local file is gone once the server has taken it.
        ShiftSteps.waitFor("the crash log kept by the server", () -> crashLogs().length == 0);

        office.findViewById(R.id.ll_title_user).performClick();
        CallsSteps.popup(R.id.tv_restartapp).findViewById(R.id.tv_restartapp).performClick();
        Intent restart = shadowOf(office).getNextStartedActivity();
        // Activities started earlier may still be queued, so intents are skipped until one names
        // WelcomeActivity; an intent with no component counts as no match.
        while (restart != null && !WelcomeActivity.class.getName().equals(restart.getComponent() == null ? null : restart.getComponent().getClassName())) {
            restart = shadowOf(office).getNextStartedActivity();
        }
        assertNotNull("the app restarted", restart);
        // With FLAG_ACTIVITY_CLEAR_TASK, the restart clears the existing task instead of stacking
        // on top of it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Opens the back office's settings menu and presses one of its entries. */
    private static void settings(ManageActivity office, int entry) {
        office.findViewById(R.id.ll_title_user).performClick();
        CallsSteps.popup(entry).findViewById(entry).performClick();
    }

    /**
     * Drains the started-activity queue up to the first WelcomeActivity intent and returns false
     * if none was queued; each call consumes whatever it reads.
     */
    private static boolean restarted(ManageActivity office) {
        Intent next;
        while ((next = shadowOf(office).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With an unsent offline order in the local database, restart and logout each open a prompt
     * first. Cancel keeps the app running, upload opens the upload dialog, and the prompt's
     * restart button goes ahead with the restart.
     */
    @Test
    public void withOfflineOrdersWaitingRestartAndLogoutAskFirst() throws Exception {
        ManageActivity office = (ManageActivity) host.login();
        CallsSteps.openPos(office, "Pickup Desk");
        CallsSteps.opened(office, ManagerMachineActivity.class);
        // The offline order belongs to the current POS's pos_id and pos_history_id, and holds a
        // minimal order JSON.
        LocalModeOrderBean offline = new LocalModeOrderBean();
        offline.stores_id = 1;
        offline.pos_id = CommonFileds.currentPos.pos_id;
        offline.pos_history_id = CommonFileds.currentPos.pos_history_id;
        offline.userid = "101";
        offline.createTime = System.currentTimeMillis();
        offline.orderJson = "{\"stores_id\":1,\"user_order_sn\":\"HCL2612170001\",\"pos_order_price\":28,\"list\":[]}";
        DBReserveUtils.getLocalModeOrders(office, 1, offline.pos_history_id);
        @SuppressWarnings("unchecked")
        Dao<LocalModeOrderBean, Long> orders = DataBaseHelper.getInstance(office).getLastDao(LocalModeOrderBean.class);
        orders.create(offline);

        settings(office, R.id.tv_restartapp);
        // The prompt's tv_restart text tells which action it guards: str_restartapp here,
        // str_logout below.
        Dialog prompt = ShiftSteps.waitForDialog("the restart prompt", R.id.tv_restart);
        assertEquals(office.getString(R.string.str_restartapp), ((TextView) prompt.findViewById(R.id.tv_restart)).getText().toString());
        prompt.findViewById(R.id.tv_cancel).performClick();
        assertFalse(prompt.isShowing());
        // Cancel closes the prompt, and no WelcomeActivity start is queued.
        assertFalse(restarted(office));

        settings(office, R.id.tv_logout);
        prompt = ShiftSteps.waitForDialog("the logout prompt", R.id.tv_restart);
        assertEquals(office.getString(R.string.str_logout), ((TextView) prompt.findViewById(R.id.tv_restart)).getText().toString());
        // On the logout prompt, upload opens UploadLocalOrderDialog, which is then dismissed
        // untouched.
        prompt.findViewById(R.id.tv_upload).performClick();
        ShiftSteps.waitFor("the upload dialog", () -> ShadowDialog.getLatestDialog() instanceof UploadLocalOrderDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        settings(office, R.id.tv_restartapp);
        // On the third try the prompt's restart button is pressed and WelcomeActivity is started.
        ShiftSteps.waitForDialog("the restart prompt", R.id.tv_restart).findViewById(R.id.tv_restart).performClick();
        assertTrue(restarted(office));
    }
}
