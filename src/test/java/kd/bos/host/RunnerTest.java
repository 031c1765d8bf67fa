/*
 * Runs two example scripts through the Runner, captures its output as UTF-8 text, and checks that
 * no step reported an error and that expected result lines appear.
 */
package kd.bos.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RunnerTest {

    @Test
    void exampleScriptRuns() throws Exception {
        // Reset first, so host state left by other tests cannot leak into the script run.
        Host.reset();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The print stream auto-flushes and encodes UTF-8, matching the decoding below so Chinese
        // text survives.
        Runner runner = new Runner(new PrintStream(out, true, "UTF-8"));
        runner.run(new FileInputStream("example/workflow.txt"));
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // The whole captured text is the failure message, so a failing run shows every line it
        // printed.
        assertEquals(0, runner.errors(), text);
        assertTrue(text.contains("transferstatus=4 billstatus=C auditstatus=C"), text);
        assertTrue(text.contains("users [501]"), text);
    }

    @Test
    void transferExampleScriptRuns() throws Exception {
        Host.reset();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Runner runner = new Runner(new PrintStream(out, true, "UTF-8"));
        runner.run(new FileInputStream("example/transfer.txt"));
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        assertEquals(0, runner.errors(), text);
        // The script's own bill number and the printed transfer row 100, with its fields in this
        // exact order, must both appear.
        assertTrue(text.contains("billno=DD-00001"), text);
        assertTrue(text.contains("hdm_transferapply 100: billno=DD-0001 person=1 ermanfile=11 originator=0 "
                + "isexistsworkflow=false transferstatus=1 billstatus=A"), text);
    }
}
