/**
 * Wraps one SoundPlayer for a file picked by index (0 to 23) from a fixed table of MP3 and MIDI
 * names, opened as "/sound/" plus that name with the given content type, loop count and volume.
 * The other instance methods forward to the player: play passes GameConfig.soundOn, stop calls
 * pause, setLooping ignores its argument and calls reset(false), getStatus returns getLoopCount,
 * pause calls volumeUp and resume calls volumeDown. close stops, clears and drops the player, so
 * no instance method may follow it, nor follow the no-argument constructor. xorEncodeDigits cycles
 * the key over the input, so a non-empty input needs a non-empty key.
 */
public class SoundEffect {
    private String[] fileNames;
    private SoundPlayer player;

    public SoundEffect(int index, String contentType, int loopCount, int volume) {
        this.fileNames = new String[]{
                "TakePhoto.MP3",                 // 相机拍照音效 MP3
                "TankCaterpillar.MP3",            // 坦克履带行进 MP3
                "CoverMusic.MID",                // 封面背景音乐 MIDI
                "MainMusic.MID",                  // 主菜单背景音乐 MIDI
                "PlaneCross.MP3",                 // 飞机掠过 MP3
                "Typing.MP3",                     // 打字机打字声 MP3
                "Typing.MID",                     // 打字机打字声旋律 MIDI
                "Handgun.MP3",                   // 枪声 MP3
                "WinMusic_GERMANY.MID",          // 胜利（德军）音乐 MIDI
                "WinMusic_SOVIET.MID",           // 胜利（苏军）音乐 MIDI
                "FailMusic.MID",                  // 失败音乐 MIDI
                "BeginDialog_GERMANY.MID",       // 德军开场对话 MIDI
                "BeginDialog_SOVIET.MID",        // 苏军开场对话 MIDI
                "TankFire.MP3",                  // 坦克开火 MP3
                "RocketFire.MP3",                 // 火箭炮发射 MP3
                "FreezeFire.MP3",                // 冷冻炮发射 MP3
                "TankBomb.MP3",                  // 坦克爆炸 MP3
                "FireSupport.MP3",               // 火力打击 MP3
                "MissionFail_GERMANY.MID",       // 德军任务失败 MIDI
                "MissionSucceed_GERMANY.MID",    // 德军任务成功 MIDI
                "MissionFail_SOVIET.MID",        // 苏军任务失败 MIDI
                "MissionSucceed_SOVIET.MID",     // 苏军任务成功 MIDI
                "Game.MID",                       // 游戏主背景音乐 MIDI
                "Boss.MID"                        // Boss战背景音乐 MIDI
        };
        String fileName = this.fileNames[index];

        // 组合文件路径
        String path = (new StringBuffer()).append("/sound/").append(fileName).toString();

        // 创建音频播放器
        this.player = new SoundPlayer(path, contentType, loopCount, volume);
    }

    public final void play() {
        this.player.play(GameConfig.soundOn);
    }

    public final void stop() {
        this.player.pause();
    }

    public final void setLooping(boolean looping) {
        this.player.reset(false);
    }

    public final boolean isPlaying() {
        return this.player.playing;
    }

    public final int getStatus() {
        return this.player.getLoopCount();
    }

    public final void close() {
        this.player.stop();
        this.player.clearFields();
        this.player = null;
    }

    public final void pause() {
        this.player.volumeUp();
    }

    public final void resume() {
        this.player.volumeDown();
    }

    public SoundEffect() {
    }

    // 将字符串与密钥逐字符异或，并把每个结果补零为四位数字后依次拼接
    public static String xorEncodeDigits(String input, String key) {
        int[] xorResult = new int[input.length()];
        String result = "";
        String padded = "";
        int keyIndex = 0;

        // 对输入字符串进行XOR操作
        for (int i = 0; i < input.length(); i++) {
            if (keyIndex == key.length()) {
                keyIndex = 0;
            }

            xorResult[i] = input.charAt(i) ^ key.charAt(keyIndex);
            keyIndex++;
        }

        // 根据XOR结果构建填充后的字符串
        for (int i = 0; i < input.length(); i++) {
            if (xorResult[i] < 10) {
                padded = "000" + xorResult[i];
            } else if (xorResult[i] < 100) {
                padded = "00" + xorResult[i];
            } else if (xorResult[i] < 1000) {
                padded = "0" + xorResult[i];
            }
            result = result + padded;
        }

        return result;
    }
}
