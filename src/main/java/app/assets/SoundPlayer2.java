/*
 * Plays background music and sound effects according to saved preferences. The home and boss
 * tracks are created up front and switched through currentMusic, which pauseMusic, resumeMusic,
 * stopMusic, setMusicVolume and dispose act on. The cristal track is created on first use, and the
 * drain track runs beside the others. Sound effects go through playSound, which looks the name up
 * in SoundLibrary, checks the RateLimiter, loads the sound through the FontAssets asset manager if
 * needed, and hands it to SoundPlayer.
 */
package app.assets;

import app.support.RateLimiter;
import app.text.TextHolder;
import di.ServiceLocator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

public class SoundPlayer2 {
    boolean sfxEnabled;
    boolean musicEnabled;
    float musicVolume;
    float sfxVolume;


    SoundPlayer soundPlayer;

    // current music
    Music currentMusic;
    Music drainMusic;
    Music cristalMusic;

    Music bossMusic;
    Music homeMusic;

    public SoundPlayer2() {
        sfxEnabled=GamePrefs.isSoundEffectOn();
        musicEnabled=GamePrefs.isMusicOn();

        this.sfxVolume= GamePrefs.getSoundVolume();
        this.musicVolume = GamePrefs.getMusicVolume();

        // Low-performance mode picks the .ogg files; otherwise the .mp3 files are used.
        this.homeMusic=(Gdx.audio.newMusic(Gdx.files.internal(GameConfig.lowPerformance ? "home.ogg" : "home.mp3")));
        this.homeMusic.setLooping(true);
        homeMusic.setVolume(musicVolume);

        this.bossMusic=(Gdx.audio.newMusic(Gdx.files.internal(GameConfig.lowPerformance ? "sounds/bgm_boss.ogg" : "sounds/bgm_boss.mp3")));
        this.bossMusic.setLooping(true);
        bossMusic.setVolume(musicVolume);

        this.soundPlayer = ServiceLocator.get().getInstance(SoundPlayer.class);

        // The drain track never becomes currentMusic, so stopMusic, setMusicVolume and
        // setMusicEnabled leave it alone; stopDrainMusic is its only stop.
        this.drainMusic =(Gdx.audio.newMusic(Gdx.files.internal(GameConfig.lowPerformance ? "sounds/magic-drain1.ogg" : "sounds/magic-drain1.mp3")));
        drainMusic.setLooping(true);
    }


    public void playSfx(String name) {
        if (this.sfxEnabled) {
            playSound(name, sfxVolume);
        }
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public float getSfxVolume() {
        return sfxVolume;
    }

    public void flushSounds() {
        soundPlayer.initThread();
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public boolean isSfxEnabled() {
        return sfxEnabled;
    }

    public void pauseMusic() {
        if (currentMusic!=null && currentMusic.isPlaying()) {
            currentMusic.pause();
        }
    }

    public void resumeMusic() {
        // If currentMusic is the home or boss track and still playing, these stops make play
        // restart it from the beginning, while a track paused by pauseMusic continues where it
        // stopped.
        stopHomeMusic();
        stopBossMusic();
        if (currentMusic!=null && musicEnabled) {
            currentMusic.play();
        }
    }

    public void playBossMusic() {
        if (musicEnabled) {
            stopMusic();
            stopCristalMusic();
            // The boss track becomes currentMusic and starts through resumeMusic; nothing happens
            // while music is disabled.
            currentMusic=bossMusic;
            currentMusic.setVolume(musicVolume);

            resumeMusic();
        }
    }

    public void playDrainMusic() {
        // Gated by the sfx switch but played at the music volume.
        if (sfxEnabled) {
            drainMusic.setVolume(musicVolume);
            drainMusic.play();
        }
    }

    public void playClick() {
        playSfx("sfx_click.mp3");
    }

    public void playClickNull() {
        playSfx("sfx_click_null.mp3");
    }

    public void playCristalMusic() {
        if (!musicEnabled) {
            return;
        }

        // currentMusic still points at the stopped track, so stopMusic and resumeMusic never reach
        // the cristal track.
        stopMusic();

        // Created on first use, from the mp3 file whatever the performance mode.
        if (cristalMusic==null) {
            cristalMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/bgm_cristal.mp3"));
            cristalMusic.setLooping(true);
        }
        cristalMusic.setVolume(musicVolume);
        cristalMusic.play();

    }

    public void playHomeMusic() {
        // The previous track is stopped only on a switch, so repeated calls leave a playing home
        // track running.
        if (currentMusic != homeMusic) {
            stopMusic();
        }
        currentMusic = homeMusic;

        if (!currentMusic.isPlaying() && musicEnabled) {
            homeMusic.play();
        }
    }

    public void stopMusic() {
        if (currentMusic!=null && currentMusic.isPlaying()) {
            currentMusic.stop();
        }
    }

    public void stopBossMusic() {
        if (bossMusic.isPlaying()) {
            bossMusic.stop();
        }
    }

    public void stopDrainMusic() {
        if (drainMusic.isPlaying()) {
            drainMusic.stop();
        }
    }

    public void stopCristalMusic() {
        if (cristalMusic!=null && cristalMusic.isPlaying()) {
            cristalMusic.stop();
        }
    }

    public void stopHomeMusic() {
        if (homeMusic.isPlaying()) {
            homeMusic.stop();
        }
    }

    public void setSfxVolume(float sfxVolume) {
        // Clamped to 0..1 before saving, so 1.3 is stored as 1.
        this.sfxVolume = MathUtils.clamp(sfxVolume,0,1f);
        GamePrefs.setSoundVolume(this.sfxVolume);
    }

    /**
     * Only switches and configures the track; nothing plays until resumeMusic or another start
     * call.
     */
    public void playMusic(Music music) {
        stopMusic();
        currentMusic=music;
        currentMusic.setVolume(musicVolume);
        currentMusic.setLooping(true);
    }

    public void setSfxEnabled(boolean sfxEnabled) {
        // Changes only the field; unlike the volume setters, nothing is saved to GamePrefs.
        this.sfxEnabled = sfxEnabled;
    }

    public void playSound(String soundName, float volume) {
        // Volumes at or below 0.01, including 0.01 itself, play nothing.
        if (!sfxEnabled || volume <= 0.01f) {
            return;
        }
        AssetManager assetManager = ServiceLocator.get().getInstance(FontAssets.class);
        TextHolder soundHolder = SoundLibrary.soundsByName.get(soundName);

        if (soundHolder == null) {
            System.err.println("sound name=" + soundName + " is not defined!");
            return;
        }

        // The limiter is consulted only after the name is found, so unknown names use up no
        // allowance.
        RateLimiter rateLimiter = ServiceLocator.get().getInstance(RateLimiter.class);
        if (!rateLimiter.tryConsume(soundName)) {
            return;
        }

        if (assetManager.isLoaded(soundHolder.getText(), Sound.class)) {
            Sound sound = assetManager.get(soundHolder.getText());
            this.soundPlayer.playSound(sound, volume, 0);
        } else {
            // A sound not yet loaded is queued and loaded at once, blocking the caller until it is
            // ready.
            assetManager.load(soundHolder.getText(), Sound.class);
            assetManager.finishLoadingAsset(soundHolder.getText());
            Sound sound = assetManager.get(soundHolder.getText());
            this.soundPlayer.playSound(sound, volume, 0);
        }
    }

    public void setMusicVolume(float volume) {
        this.musicVolume = MathUtils.clamp(volume,0,1f);
        GamePrefs.setMusicVolume(musicVolume);

        if (currentMusic!=null) {
            currentMusic.setVolume(this.musicVolume);
        }
    }

    public void setMusicEnabled(boolean b) {
        // Disabling stops the current, home, boss and cristal tracks but not drain; enabling
        // starts nothing.
        this.musicEnabled = b;

        if (!this.musicEnabled) {
            stopMusic();

            stopHomeMusic();
            stopBossMusic();
            stopCristalMusic();
        }
    }

    public void dispose() {
        // Only currentMusic is disposed.
        if (currentMusic!=null) {
            currentMusic.dispose();
        }
    }
}
