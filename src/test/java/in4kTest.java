/*
 * End-to-end JUnit tests that run the in4k sketch and check its state and pixels while it draws.
 * run turns compact track strings into a syncdata.rocket file and hooks a Frames object into the
 * sketch's pre and draw events. It then starts the sketch and blocks until a Check passes, throws,
 * or a minute goes by. Frames stamps each frame's start in pre, runs the check after draw and
 * completes the future that run waits on. The helpers all and count let checks pick game objects
 * by class and count pixels by brightness.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.opengl.PGraphicsOpenGL;

// Each test starts the real sketch as main does, on a data folder whose syncdata.rocket holds the
// tracks it names, checks it on the sketch's own thread after each drawn frame, then presses Escape.
class in4kTest {
  /**
   * JUnit gives each test a fresh temporary directory, which run uses as the sketch path, so no
   * test sees another's data folder.
   */
  @TempDir Path dir;

  // Escape ends the sketch through exitActual, which here leaves the test JVM running.
  static class Sketch extends in4k {
    /**
     * Volatile because the sketch's thread sets it and run polls it from the test thread.
     */
    volatile boolean closed;
    /**
     * Stamped in pre, before the frame is drawn, so timing checks measure frame starts rather than
     * when the check ran.
     */
    long drawStart;
    public void exitActual() { closed = true; }
  }

  /**
   * Returning false keeps the sketch running for another frame; true ends the wait; any exception
   * fails the test.
   */
  interface Check {
    boolean test(Sketch s) throws Exception;
  }

  /**
   * Public, with public pre and draw, because Processing's registerMethod finds these methods by
   * reflection and calls them around each frame.
   */
  public static class Frames {
    Sketch sketch;
    Check check;
    CompletableFuture<Boolean> done = new CompletableFuture<Boolean>();

    public void pre() {
      sketch.drawStart = System.nanoTime();
    }

    public void draw() {
      try {
        // Once done is complete, later frames skip the check, so it never runs again while the
        // sketch is being closed.
        if (!done.isDone() && check.test(sketch)) done.complete(true);
      } catch (Throwable e) {
        // Catching Throwable carries assertion failures, which are Errors, from the sketch's
        // thread back to run.
        done.completeExceptionally(e);
      }
    }
  }

  // A track is "name=value" (one step key at row 0) or "name=row:value:interpolation ...".
  Sketch run(Check check, String... tracks) throws Throwable {
    Path data = Files.createDirectories(dir.resolve("data"));
    // The image is copied from the project's own data folder, so this path resolves only when
    // tests run from the project root.
    Files.copy(Paths.get("data/bluescreen.png"), data.resolve("bluescreen.png"));
    StringBuilder xml = new StringBuilder("<tracks>");
    for (String track : tracks) {
      String[] nameKeys = track.split("=");
      xml.append("<track name=\"" + nameKeys[0] + "\">");
      for (String key : nameKeys[1].split(" ")) {
        // A bare value such as "60" becomes "0:60:0", a single step key at row 0, while "24:2:0"
        // splits into row 24, value 2 and interpolation 0.
        String[] k = (key.contains(":") ? key : "0:" + key + ":0").split(":");
        xml.append("<key row=\"" + k[0] + "\" value=\"" + k[1] + "\" interpolation=\"" + k[2] + "\"/>");
      }
      xml.append("</track>");
    }
    // Written before the sketch starts, so the tracks exist when the sketch loads this file.
    Files.writeString(data.resolve("syncdata.rocket"), xml.append("</tracks>"));
    Frames frames = new Frames();
    frames.sketch = new Sketch();
    frames.check = check;
    frames.sketch.registerMethod("pre", frames);
    frames.sketch.registerMethod("draw", frames);
    // The sketch path points data loading at the temp folder, and "user-arg" ends up in s.args,
    // which the first test checks.
    PApplet.runSketch(new String[] {"--sketch-path=" + dir, "in4k", "user-arg"}, frames.sketch);
    try {
      frames.done.get(60, TimeUnit.SECONDS);
    } catch (ExecutionException e) {
      // Rethrows the check's own failure so the report shows the assertion rather than the
      // ExecutionException wrapping it; a timeout surfaces as TimeoutException.
      throw e.getCause();
    } finally {
      // In finally so every test closes its sketch, even after a failure or timeout; Escape is
      // posted as a key press with key ESC and keyCode 27.
      frames.sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, PApplet.ESC, 27));
      // Waits at most 100 × 50 ms, five seconds, and does not fail if closed stays false; the
      // first test asserts that instead.
      for (int i = 0; i < 100 && !frames.sketch.closed; i++) Thread.sleep(50);
    }
    return frames.sketch;
  }

  static List<in4k.GameObject> all(in4k s, Class<?> type) {
    List<in4k.GameObject> found = new ArrayList<in4k.GameObject>();
    // Keeps engine order, so trees come back in creation order, which the first test compares
    // exactly.
    for (in4k.GameObject o : s.engine.gameObjects) if (type.isInstance(o)) found.add(o);
    return found;
  }

  // Counts the pixels whose red, green and blue all lie between low and high.
  static int count(PApplet s, int low, int high, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int x = x0; x < x1; x++)
      for (int y = y0; y < y1; y++) {
        int c = s.get(x, y);
        // Blue is the low byte, green the next and red the one above; with low 255 and high 255
        // only pure white counts, and with 0 and 40 only near-black.
        if (Math.min(c & 255, Math.min(c >> 8 & 255, c >> 16 & 255)) >= low
            && Math.max(c & 255, Math.max(c >> 8 & 255, c >> 16 & 255)) <= high) n++;
      }
    return n;
  }

  @Test
  void startOpensTheSceneAndEscapeClosesIt() throws Throwable {
    // Three frames are enough for setup to finish; every assertion runs after run returns and
    // Escape has been handled.
    Sketch s = run(x -> x.frameCount > 2);
    assertEquals(1280, s.width);
    assertEquals(720, s.height);
    assertTrue(s.g instanceof PGraphicsOpenGL);
    assertEquals(1280, s.bluescreen.width);
    assertArrayEquals(new String[] {"user-arg"}, s.args);
    assertTrue(s.engine.ground instanceof in4k.Ground && s.engine.road instanceof in4k.Road);
    assertTrue(s.engine.car instanceof in4k.Car);
    List<String> trees = new ArrayList<String>();
    for (in4k.GameObject t : all(s, in4k.Tree.class)) trees.add(t.x + "," + t.z);
    List<String> rows = new ArrayList<String>();
    // Four trees per i from 0 to 19, 80 in all, in creation order; i = 1 gives 450,-450, -450,450,
    // 450,450, -450,-450.
    for (int i = 0; i < 20; i++)
      for (float[] xz : new float[][] {{450 * i, -450}, {-450 * i, 450}, {450 * i, 450}, {-450 * i, -450}})
        rows.add(xz[0] + "," + xz[1]);
    assertEquals(rows, trees);
    assertTrue(s.closed, "Escape closes the sketch");
  }

  @Test
  void syncFollowsTheKeysAt24Point4RowsASecond() throws Throwable {
    long[] first = new long[1];
    double[] firstRow = new double[1];
    run(s -> {
      // red rises linearly from 0 to 24400 over 24400 rows, so its value is the current sync row.
      double row = s.red;
      assertEquals(row < 24 ? 1 : 2, s.green);
      // blue and beat rise from 0 to 100 over rows 0 to 100, with smooth and ramp interpolation;
      // at row 50, t = 0.5 gives blue 50 and beat 25.
      double t = row / 100;
      assertEquals(100 * t * t * (3 - 2 * t), s.blue, 1e-6);
      assertEquals(100 * t * t, s.beat, 1e-6);
      // No beatState track is written, so the sync value reads 0.
      assertEquals(0, s.beatState);
      if (first[0] == 0) {
        first[0] = s.drawStart;
        firstRow[0] = row;
      }
      double seconds = (s.drawStart - first[0]) / 1e9;
      if (seconds < 3) return false;
      // Rows gained per second between frame starts; for example, 73.2 rows over 3 seconds gives
      // 24.4, with a 10% tolerance.
      assertEquals(24.4, (row - firstRow[0]) / seconds, 2.4);
      return true;
    }, "red=0:0:1 24400:24400:0", "green=0:1:0 24:2:0", "blue=0:0:2 100:100:0", "beat=0:0:3 100:100:0");
  }

  @Test
  void roadSceneCarTreesAndGround() throws Throwable {
    run(s -> {
      if (s.frameCount < 3) return false;
      assertEquals(12000, s.engine.car.x);
      // Each tree lies at most 10000 behind the car, and exactly 50 sit at 22000, which is 10000
      // ahead of it.
      int jumped = 0;
      for (in4k.GameObject t : all(s, in4k.Tree.class)) {
        assertTrue(s.engine.car.x - t.x <= 10000);
        if (t.x == 22000) jumped++;
      }
      assertEquals(50, jumped);
      // Samples pg, the scene buffer: ground at (100,600) must be clearly green, and road at
      // (640,700) grey, with near-equal channels.
      int ground = s.pg.get(100, 600), road = s.pg.get(640, 700);
      assertTrue(s.green(ground) > s.red(ground) + 50 && s.green(ground) > s.blue(ground) + 50);
      assertEquals(s.red(road), s.green(road), 10);
      assertEquals(s.red(road), s.blue(road), 30);
      return true;
    }, "speed=12000", "red=60", "green=160", "blue=60");
  }

  @Test
  void beatStateGrowsThenRecoloursTheCrowns() throws Throwable {
    HashMap<in4k.GameObject, Integer> colours = new HashMap<in4k.GameObject, Integer>();
    int[] recolouredFrames = new int[1];
    run(s -> {
      boolean recoloured = false;
      for (in4k.GameObject o : all(s, in4k.Tree.class)) {
        in4k.Tree t = (in4k.Tree) o;
        // beatState steps from 2 to 2.5 at row 24 and to 3 at row 48; the radius grows above 2,
        // but crowns leave 60,160,60 only above 2.5 and then must keep their colour.
        assertEquals(s.beatState > 2 ? 254 : 200, t.sphereRadius);
        int colour = s.color(t.r, t.g, t.b);
        if (s.beatState <= 2.5) assertEquals(s.color(60, 160, 60), colour);
        else if (colours.containsKey(t)) assertEquals(colours.get(t), colour, "beat did not jump");
        else colours.put(t, colour);
        recoloured |= colour != s.color(60, 160, 60);
      }
      assertEquals(s.beatState > 2.5, recoloured);
      // Stops on the third recoloured frame, so each tree's colour is compared on at least two
      // later frames.
      return recoloured && ++recolouredFrames[0] == 3;
    }, "beatState=0:2:0 24:2.5:0 48:3:0", "beat=0.9", "red=60", "green=160", "blue=60");
  }

  @Test
  void eachStatusPicksItsCamera() throws Throwable {
    boolean[] seen = new boolean[13];
    // eyeDist is not public, so reflection reads it to check the distance that the camera setup
    // produced.
    Field eyeDist = PGraphicsOpenGL.class.getDeclaredField("eyeDist");
    eyeDist.setAccessible(true);
    run(s -> {
      PGraphicsOpenGL pg = (PGraphicsOpenGL) s.pg;
      int status = s.moonlander.getIntValue("status");
      float x = s.engine.car.x, y = s.engine.car.y;
      // Eye is the first three values and center the last three; none use the camera* or center*
      // tracks, so these pass only if those tracks leave these statuses' cameras alone.
      float[] eyeCenter = status == 1 || status > 10 ? new float[] {x, -200, 250, x + 50000, 0, -25000}
          : status == 2 ? new float[] {x + 100, -250, 220, x + 49000, -20, -24500}
          : status == 3 || status == 5 ? new float[] {x + 100, -250, 220, x, y, 0}
          : new float[] {x + 900, -800, 0, x, y, 0};
      assertArrayEquals(new float[] {eyeCenter[0], eyeCenter[1], eyeCenter[2]}, new float[] {pg.cameraX, pg.cameraY, pg.cameraZ}, 1e-3f);
      float dx = eyeCenter[0] - eyeCenter[3], dy = eyeCenter[1] - eyeCenter[4], dz = eyeCenter[2] - eyeCenter[5];
      // For status 0 or 4, dx = 900, dy = -800 - y and dz = 0.
      assertEquals(PApplet.sqrt(dx * dx + dy * dy + dz * dz), eyeDist.getFloat(pg), 1e-2f);
      seen[status] = true;
      return seen[0] && seen[1] && seen[2] && seen[3] && seen[4] && seen[5] && seen[12];
    }, "status=0:1:0 24:2:0 48:3:0 72:5:0 96:12:0 120:4:0 144:0:0", "speed=3000",
        "cameraX=100", "cameraY=50", "cameraZ=30", "centerX=1000", "centerY=20", "centerZ=500");
  }

  @Test
  void snowFallsToTheGroundInGreyThenInColours() throws Throwable {
    HashMap<in4k.GameObject, Float> lastY = new HashMap<in4k.GameObject, Float>();
    run(s -> {
      List<in4k.GameObject> flakes = all(s, in4k.Snowflake.class);
      // Flakes are counted in batches of ten.
      assertEquals(0, flakes.size() % 10);
      boolean landed = false;
      for (in4k.GameObject o : flakes) {
        in4k.Snowflake f = (in4k.Snowflake) o;
        assertEquals(f.y <= 5, f.draw_snow);
        // A flake still falling on the last frame must have moved 1000 units per second of dt, so
        // a dt of 0.016 gives 16.
        if (lastY.containsKey(f) && lastY.get(f) <= 5) assertEquals(lastY.get(f) + 1000 * s.dt, f.y, 0.01);
        // snow steps from 1 to 11 at row 36; flakes are grey 200 until snow exceeds 10, then take
        // their own random colour.
        if (lastY.containsKey(f)) assertEquals(s.snow > 10 ? f.snow_random_color : s.color(200), f.snow_color);
        landed |= !f.draw_snow;
        lastY.put(f, f.y);
      }
      return landed && s.snow > 10 && !flakes.isEmpty();
    }, "snow=0:1:0 36:11:0");
  }

  @Test
  void flakesSpawnAroundTheEyeOfEachStatus() throws Throwable {
    HashMap<in4k.GameObject, Boolean> spawned = new HashMap<in4k.GameObject, Boolean>();
    boolean[] seen = new boolean[6];
    run(s -> {
      int status = s.moonlander.getIntValue("status");
      float[] eye = status == 1 ? new float[] {3000, 250} : status == 2 || status == 3 || status == 5
          ? new float[] {8000, 5250} : new float[] {3900, 0};
      for (in4k.GameObject f : all(s, in4k.Snowflake.class)) {
        // put returns null only the first time, so each flake is checked once, on the frame it
        // first appears.
        if (spawned.put(f, true) != null) continue;
        assertEquals(-1000, f.y);
        assertEquals(eye[0], f.x, 1500);
        assertEquals(eye[1], f.z, 1500);
        seen[status] = true;
      }
      return seen[0] && seen[1] && seen[2] && seen[3] && seen[5];
    }, "status=0:1:0 24:2:0 48:3:0 72:5:0 96:0:0", "snow=1", "speed=3000", "cameraX=5000", "cameraZ=-5000");
  }

  @Test
  void tvFrameLabelsAndFlash() throws Throwable {
    run(s -> {
      int tvstatus = s.moonlander.getIntValue("tvstatus");
      // tvcolor 128 colours the bottom frame bar, and flash 1 turns the centre white.
      assertEquals(s.color(128), s.get(640, 543), "bottom frame bar");
      assertEquals(s.color(255), s.get(640, 360), "flash");
      // sony counts near-black pixels in the right-hand area; there must be none while tvstatus is
      // 1.
      int sony = count(s, 0, 40, 1000, 250, 1280, 450);
      if (tvstatus == 1) assertEquals(0, sony);
      else assertTrue(sony > 50);
      return tvstatus == 255;
    }, "tvstatus=0:1:0 24:255:0", "tvcamera=-623.5", "tvcolor=128", "flash=1");
  }

  @Test
  void crosshairGrowsWithTvtimesAndLabelsFadeWithTvcolor() throws Throwable {
    run(s -> {
      int tvcolor = s.moonlander.getIntValue("tvcolor");
      // With tvtimes 0.5, the white horizontal arm spans x 481 to 1119 on rows 539 to 541, with
      // nothing beyond it; the vertical arm is checked the same way.
      assertTrue(count(s, 255, 255, 481, 539, 1119, 542) > 600, "horizontal arm");
      assertEquals(0, count(s, 255, 255, 400, 539, 470, 542) + count(s, 255, 255, 1130, 539, 1200, 542));
      assertTrue(count(s, 255, 255, 959, 271, 962, 629) > 300, "vertical arm");
      assertEquals(0, count(s, 255, 255, 959, 200, 962, 260) + count(s, 255, 255, 959, 640, 962, 700));
      // Bright pixels in the two corner label areas appear while tvcolor is 0 and vanish once it
      // steps to 255 at row 24.
      int labels = count(s, 200, 255, 5, 490, 100, 535) + count(s, 200, 255, 960, 5, 1060, 40);
      if (tvcolor == 0) assertTrue(labels > 50);
      else assertEquals(0, labels);
      return tvcolor == 255;
    }, "tvtimes=0.5", "tvcolor=0:0:0 24:255:0");
  }

  @Test
  void titlesShowOnlyForTheirStatus() throws Throwable {
    boolean[] seen = new boolean[14];
    run(s -> {
      int status = s.moonlander.getIntValue("status");
      int middle = count(s, 255, 255, 280, 320, 1000, 430), bottom = count(s, 255, 255, 30, 570, 600, 690);
      // Only statuses 12 and 13 draw the middle title, and only status 5 draws the bottom one.
      assertTrue(status == 12 || status == 13 ? middle > 300 : middle == 0, "middle title");
      assertTrue(status == 5 ? bottom > 300 : bottom == 0, "bottom title");
      seen[status] = true;
      return seen[0] && seen[5] && seen[11] && seen[12] && seen[13];
    }, "status=0:12:0 24:13:0 48:5:0 72:0:0 96:11:0", "tvcolor=255");
  }

  @Test
  void bluescreenReplacesThePictureAboveBeatState3() throws Throwable {
    boolean[] seen = new boolean[5];
    run(s -> {
      // The centre turns pure blue exactly when beatState is above 3; its steps 3 and 4 index seen
      // directly.
      assertEquals(s.beatState > 3, s.get(640, 360) == s.color(0, 0, 255));
      seen[(int) s.beatState] = true;
      return seen[3] && seen[4];
    }, "beatState=0:3:0 24:4:0");
  }
}
