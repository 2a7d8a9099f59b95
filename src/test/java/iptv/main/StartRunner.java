package iptv.main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a device would (GameHarness) and plays a script, one command a line:
 * {@code tap X Y}, {@code drag X1 Y1 X2 Y2} (screen pixels), {@code key N} (Android key code,
 * 4 = back), {@code wait MS}, {@code shot NAME} (writes target/shots/NAME.png); {@code #} starts a
 * comment. The script is the file named by -Dplay.script (default src/test/resources/start.play).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void play() throws Exception {
        // A relative path resolves against the working directory.
        File script = new File(System.getProperty("play.script", "src/test/resources/start.play"));
        // The whole script is read before launch, so a missing file fails before the game starts.
        List<String> lines = Files.readAllLines(script.toPath(), StandardCharsets.UTF_8);
        GameHarness.launch();
        for (String raw : lines) {
            String line = raw.trim();
            // Only whole lines are comments; a # after a command is split into words, and words a
            // command does not read are ignored.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            switch (w[0]) {
                case "tap":
                    // Script coordinates are screen pixels and are not scaled, unlike
                    // GameHarness.tap.
                    GameHarness.tapScreen(num(w, 1), num(w, 2));
                    break;
                case "drag":
                    GameHarness.dragScreen(num(w, 1), num(w, 2), num(w, 3), num(w, 4));
                    break;
                case "key":
                    GameHarness.key(num(w, 1));
                    break;
                case "wait":
                    GameHarness.waitMs(num(w, 1));
                    break;
                case "shot":
                    // A shot with no name throws ArrayIndexOutOfBoundsException.
                    File file = GameHarness.shot(w[1]);
                    System.out.println("shot " + file + " (state " + GameHarness.canvas().screenState
                            + ", frame " + GameHarness.frames() + ")");
                    break;
                default:
                    // An unknown command stops the script and fails the run.
                    throw new IllegalArgumentException("unknown script line: " + line);
            }
        }
    }

    private static int num(String[] words, int index) {
        // A missing word throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        return Integer.parseInt(words[index]);
    }

    @After
    public void tearDown() {
        // stop runs first, so errors logged during shutdown are listed too.
        GameHarness.stop();
        // The frame loop carries on after a failure; say what failed
        for (String error : GameHarness.errors()) {
            System.out.println("error: " + error);
        }
    }
}
