/*
 * Checks what CrashHandler does with an uncaught exception once it is installed on the Robolectric
 * application. The crash text should land in the folder Log was set up with, and the exception
 * should be handed on to the default handler that existed before install.
 */
package com.huawei.idcservice.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.huawei.networkenergy.appplatform.common.log.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uncaughtExceptionIsWrittenToTheLogFolder() throws Exception {
        File logDir = tmp.newFolder("Log");
        Log.init(logDir.getPath() + File.separator, 60);
        CrashHandler.getInstance().install(RuntimeEnvironment.getApplication());

        CrashHandler.getInstance().uncaughtException(Thread.currentThread(),
                new IllegalStateException("crash-for-test"));

        // Every file in the folder is read, so the check does not depend on the name of the log
        // file.
        StringBuilder all = new StringBuilder();
        for (File f : logDir.listFiles()) {
            all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(all.toString(), all.toString().contains("Message = crash-for-test"));
        assertTrue(all.toString(), all.toString().contains("Method=uncaughtExceptionIsWrittenToTheLogFolder"));
    }

    @Test
    public void uncaughtExceptionReachesThePreviousHandler() {
        Throwable[] seen = new Throwable[1];
        // The default handler has to be set before install, so that install can keep it as the one
        // to pass crashes on to; the one-element array lets the lambda record what it received.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen[0] = e);
        CrashHandler.getInstance().install(RuntimeEnvironment.getApplication());

        IllegalStateException crash = new IllegalStateException("crash-for-test");
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, seen[0]);
    }
}
