/*
 * Process-wide singleton that loads two short sounds into a SoundPool limited to one stream and
 * plays them on request. Each public call logs its entry and exit through DsLog. The constructor
 * loads both clips under the keys LASER and ERROR, and the play methods look up the pool's own
 * sample ID in soundPoolMap. Only the most recent stream ID is kept, and release uses it.
 */
package com.prirotix.rfid;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class PlaySoundPool {
    /**
     * Created on the first getPlaySoundPool call. Later calls ignore their context argument and
     * return this same instance.
     */
    private static PlaySoundPool playSoundPool;
    public static final int LASER = 1;
    private static final int ERROR = 2;
    private Context context;
    private SoundPool soundPool; //声音池
    private HashMap<Integer, Integer> soundPoolMap; //声音池中声音ID与自定义声音ID的Map，因为load返回的是声音ID
    private AudioManager mgr;
    private int streamId; //最近一次播放的流ID，stop需要它

    public static PlaySoundPool getPlaySoundPool(Context context) {
        if (playSoundPool == null) {
            playSoundPool = new PlaySoundPool(context);
        }
        return playSoundPool;
    }

    private PlaySoundPool(Context context) {
        this.context = context;
        initSounds();
        loadSounds();
    }

    //初始化声音池
    private void initSounds() {

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)/* 设置声音流类型*/
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)/* 设置同时播放声音的个数*/
                .setAudioAttributes(audioAttributes)
                .build();


        soundPoolMap = new HashMap<Integer, Integer>();

        //获取AudioManager引用
        mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    //加载的声音
    private void loadSfx(int raw, int ID) {
        // load returns the pool's own sample ID, which is stored under the caller's ID. The
        // caller's ID is also passed as load's priority argument. Loading runs asynchronously, so
        // a play right after construction may return stream ID 0 and make no sound.
        soundPoolMap.put(ID, soundPool.load(this.context, raw, ID));
    }

    private void play(int sound) {
        float vol = 1.0f;
        // play sound with same right and left volume, with a priority of 1,
        // zero repeats (i.e play once), and a playback rate of 1f
        //播放声音
        streamId = soundPool.play(soundPoolMap.get(sound), vol, vol, 1, 0, 1f);
    }

    /**
     * @param sound    播放声音的id
     * @param leftv    左声道
     * @param rightv   右声道
     * @param priority 优先级
     * @param loop     循环次数
     * @param rate     播放声音的速度
     */
    public void play(int sound, float leftv, float rightv, int priority, int loop, float rate) {

        DsLog.SetDsDataLog(context.getString(R.string.enter)+" play"+" sound:"+sound+" leftv:"+leftv+" rightv:"+rightv+" priority:"+priority+" loop:"+loop+" rate:"+rate);
        // sound must be a loaded key such as LASER. For any other key the map returns null, and
        // unboxing it throws NullPointerException.
        streamId = soundPool.play(soundPoolMap.get(sound), leftv, rightv, priority, loop, rate);
        DsLog.SetDsDataLog(context.getString(R.string.out)+" play");
    }

    //加载声音
    private void loadSounds() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " loadSounds");
        loadSfx(R.raw.ding, LASER);
        loadSfx(R.raw.dang, ERROR);


        DsLog.SetDsDataLog(context.getString(R.string.out) + " loadSounds");
    }

    public void playLaser() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " playLaser");
        play(LASER);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " playLaser");
    }

    // modify rate
    public void playLaserRate(float rate, float volume) {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " playLaserRate");

        // Plays the same clip as playLaser, but with a caller-chosen volume for both channels and
        // a caller-chosen playback rate. SoundPool accepts rates from 0.5 to 2.0.
        streamId = soundPool.play(soundPoolMap.get(LASER), volume, volume, 1, 0, rate);

        DsLog.SetDsDataLog(context.getString(R.string.out) + " playLaserRate");
    }

    public void playError() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " playError");
        play(ERROR);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " playError");
    }

    public void release() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) +" release");
        // Stops only the last stream started, then pauses any still active. It does not free the
        // pool or clear the singleton.
        soundPool.stop(streamId);
        soundPool.autoPause();
        DsLog.SetDsDataLog(context.getString(R.string.out)  +" release");
    }

}
