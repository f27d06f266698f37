// A small working stand-in for the Moonlander library (GNU Rocket sync for Processing), which no
// registry serves. It reads the sync tracks from syncdata.rocket in the sketch's data folder, the
// XML the Rocket editor saves, and plays them on its own clock. It does not connect to a Rocket
// editor and does not play the soundtrack.
package moonlander.library;

import java.util.HashMap;

import processing.core.PApplet;
import processing.data.XML;

public class Moonlander {
  HashMap<String, XML[]> tracks = new HashMap<String, XML[]>();
  double rowsPerSecond;
  long startTime;
  double row;

  public static Moonlander initWithSoundtrack(PApplet parent, String soundtrack, int bpm, int rowsPerBeat) {
    Moonlander moonlander = new Moonlander();
    moonlander.rowsPerSecond = bpm / 60.0 * rowsPerBeat;
    for (XML track : parent.loadXML("syncdata.rocket").getChildren("track"))
      moonlander.tracks.put(track.getString("name"), track.getChildren("key"));
    return moonlander;
  }

  public void start() {
    startTime = System.nanoTime();
  }

  public void update() {
    row = (System.nanoTime() - startTime) / 1e9 * rowsPerSecond;
  }

  // Before the first key its value holds, after the last key the last value holds, and between
  // two keys the earlier key's interpolation (0 step, 1 linear, 2 smooth, 3 ramp) leads to the next.
  public double getValue(String track) {
    XML[] keys = tracks.get(track);
    if (keys == null || keys.length == 0) return 0;
    int i = 0;
    while (i + 1 < keys.length && keys[i + 1].getInt("row") <= row) i++;
    double value = keys[i].getDouble("value");
    if (i + 1 == keys.length || row < keys[i].getInt("row")) return value;
    double t = (row - keys[i].getInt("row")) / (keys[i + 1].getInt("row") - keys[i].getInt("row"));
    switch (keys[i].getInt("interpolation")) {
      case 0: return value;
      case 2: t = t * t * (3 - 2 * t); break;
      case 3: t = t * t; break;
    }
    return value + (keys[i + 1].getDouble("value") - value) * t;
  }

  public int getIntValue(String track) {
    return (int) getValue(track);
  }
}
