package unnamed;

import javax.microedition.media.Manager;

/** Plays /sound<n>.wav from the jar through MMAPI. */
public class Sound {

    public static void play(int id) {
        try {
            // A resource that is missing or cannot be played ends up in the catch below.
            Manager.createPlayer(Sound.class.getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav").start();
        } catch (Throwable e) {
            // a phone that cannot play it stays silent
        }
    }
}
